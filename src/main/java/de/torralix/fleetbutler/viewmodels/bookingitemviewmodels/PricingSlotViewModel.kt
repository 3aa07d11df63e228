/*
 * A price row with a title, two title meta texts and a description. All of them are nullable and
 * set through the layout alone.
 */
package de.torralix.fleetbutler.viewmodels.bookingitemviewmodels

import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.viewmodels.ItemViewModel

class PricingSlotViewModel(val title: String?, val titleMeta1: String?, val titleMeta2: String?, val description: String?) : ItemViewModel {

    override val viewType = 15
    override val layoutId = R.layout.item_pricing_slot
}

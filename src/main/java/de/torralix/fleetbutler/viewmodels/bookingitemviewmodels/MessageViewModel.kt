/*
 * A row of two message texts, either of which may be null, set only through its layout.
 */
package de.torralix.fleetbutler.viewmodels.bookingitemviewmodels

import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.viewmodels.ItemViewModel

class MessageViewModel(val primaryMessage: String?, val secondaryMessage: String?) : ItemViewModel {

    override val viewType = 2
    override val layoutId = R.layout.item_message
}

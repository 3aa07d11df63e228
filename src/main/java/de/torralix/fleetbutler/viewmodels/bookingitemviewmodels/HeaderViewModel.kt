/*
 * A section heading row. The subtitle defaults to null for headings that have a title only.
 */
package de.torralix.fleetbutler.viewmodels.bookingitemviewmodels

import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.viewmodels.ItemViewModel

class HeaderViewModel(val title: String?, val subtitle: String? = null) : ItemViewModel {

    override val viewType = 0
    override val layoutId = R.layout.item_header
}

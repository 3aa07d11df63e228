/*
 * A row of a title and a details text. The constructor's description is exposed as detailsText.
 */
package de.torralix.fleetbutler.viewmodels.genericitemviewmodels

import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.viewmodels.ItemViewModel

class DetailedTextViewModel(val title: String?, description: String?) : ItemViewModel {

    val detailsText: String? = description

    override val viewType = 13
    override val layoutId = R.layout.item_detailed_text
}

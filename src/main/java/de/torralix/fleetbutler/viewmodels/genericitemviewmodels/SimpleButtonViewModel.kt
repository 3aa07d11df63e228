/*
 * A single button row. Its title may be null, and each tap is passed on to the listener without
 * any check.
 */
package de.torralix.fleetbutler.viewmodels.genericitemviewmodels

import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.viewmodels.ItemViewModel

class SimpleButtonViewModel(val title: String?, private val onClickListener: () -> Unit) : ItemViewModel {

    override val viewType = 8
    override val layoutId = R.layout.item_simple_button

    fun onClick() {
        onClickListener.invoke()
    }
}

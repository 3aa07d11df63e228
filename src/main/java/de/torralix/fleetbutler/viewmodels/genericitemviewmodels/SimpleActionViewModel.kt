/*
 * A row with two titles, an icon and a button text, all nullable. Every tap reaches the listener,
 * whether or not a button text is set.
 */
package de.torralix.fleetbutler.viewmodels.genericitemviewmodels

import android.graphics.drawable.Drawable
import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.viewmodels.ItemViewModel

class SimpleActionViewModel(val title: String?, val title2: String?, val meta: Drawable?, val button: String?, private val onClickListener: () -> Unit) : ItemViewModel {

    override val viewType = 7
    override val layoutId = R.layout.item_simple_action

    fun onClick() {
        onClickListener.invoke()
    }
}

/*
 * A long text row with an optional icon. showMore decides whether the row reacts to taps at all,
 * and the text, unlike most row texts here, must not be null.
 */
package de.torralix.fleetbutler.viewmodels.genericitemviewmodels

import android.graphics.drawable.Drawable
import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.viewmodels.ItemViewModel

class LongTextViewModel(val text: String, val icon: Drawable?, val showMore: Boolean, private val onClickListener: () -> Unit) : ItemViewModel {

    override val viewType = 3
    override val layoutId = R.layout.item_long_text

    // Like the other rows with a more button, a click only counts while that button is shown.
    fun onClick() {
        if (showMore) {
            onClickListener.invoke()
        }
    }
}

/*
 * Binds a two-line text with a leading drawable, and shows a "more" button only when the text is
 * cut off. setDataBinding posts an ellipsis check that records the isMoreButtonNeeded flag, and
 * onItemClick reads that flag. A click that arrives before the posted check has run therefore does
 * nothing.
 */
package de.torralix.fleetbutler.viewmodels.genericitemviewmodels

import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.view.View
import androidx.databinding.ViewDataBinding
import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.databinding.ItemEllipsizedTextBinding
import de.torralix.fleetbutler.extensions.isEllipsized
import de.torralix.fleetbutler.viewmodels.ItemViewModel

class EllipsizedTextViewModel(val text: String, private val textIconDrawable: Drawable?, val onMoreClick: () -> Unit) : ItemViewModel {

    override val viewType = 16
    override val layoutId = R.layout.item_ellipsized_text
    /**
     * This stays false until the posted check in setDataBinding has run.
     */
    private var isMoreButtonNeeded = false

    override fun setDataBinding(dataBinding: ViewDataBinding) {
        val binding = dataBinding as? ItemEllipsizedTextBinding ?: return
        binding.text.setCompoundDrawablesWithIntrinsicBounds(textIconDrawable, null, null, null)
        binding.text.maxLines = 2
        binding.text.ellipsize = TextUtils.TruncateAt.END

        // Ellipsizing is only known after layout, so the check is posted
        binding.text.post {
            if (binding.text.isEllipsized()) {
                binding.moreButton.visibility = View.VISIBLE
            } else {
                binding.moreButton.visibility = View.GONE
            }
            // The flag mirrors the button's visibility, so onMoreClick fires only when the text
            // was actually truncated.
            isMoreButtonNeeded = binding.moreButton.visibility == View.VISIBLE
        }
    }

    fun onItemClick() {
        if(isMoreButtonNeeded) {
            onMoreClick.invoke()
        }
    }
}

/*
 * Binds a row with an optional icon and a description of up to three lines, and shows a "show
 * more" control only when that description is truncated. After layout, a posted check in
 * setDataBinding sets the isMoreButtonNeeded flag. onItemClick forwards to onMoreClick only while
 * that flag is true. setDataBinding does not read state or isSwitchSelected.
 */
package de.torralix.fleetbutler.viewmodels.genericitemviewmodels

import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.view.View
import androidx.databinding.ViewDataBinding
import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.databinding.ItemExtensiveOptionSwitchBinding
import de.torralix.fleetbutler.extensions.isEllipsized
import de.torralix.fleetbutler.viewmodels.ItemViewModel

class ExtensiveOptionSwitchViewModel(val state: EnumExtensiveOptionSwitchUIState, val title: String?, val subtitle: String?, val description: String?, val iconDrawable: Drawable?, val isSwitchSelected: Boolean? = false, val onMoreClick: () -> Unit) : ItemViewModel {

    private var isMoreButtonNeeded = false

    override val viewType = 10
    override val layoutId = R.layout.item_extensive_option_switch

    override fun setDataBinding(dataBinding: ViewDataBinding) {
        val binding = dataBinding as? ItemExtensiveOptionSwitchBinding ?: return
        // A null icon leaves rowIcon as it was, because nothing is reset here.
        if(iconDrawable != null) {
            binding.rowIcon.setImageDrawable(iconDrawable)
        }
        if(description != null) {
            binding.rowDescription.maxLines = 3
            binding.rowDescription.ellipsize = TextUtils.TruncateAt.END
            // Ellipsizing is only known after layout, so the check is posted
            binding.rowDescription.post {
                if (binding.rowDescription.isEllipsized()) {
                    binding.rowDescriptionShowMore.visibility = View.VISIBLE
                } else {
                    binding.rowDescriptionShowMore.visibility = View.GONE
                }
                // The flag follows the control's visibility, so item clicks open the full
                // description only when it is truncated.
                isMoreButtonNeeded = binding.rowDescriptionShowMore.visibility == View.VISIBLE
            }
        } else {
            // Without a description the control is hidden, but the flag keeps its current value.
            binding.rowDescriptionShowMore.visibility = View.GONE
        }
    }

    fun onItemClick() {
        if(isMoreButtonNeeded) {
            onMoreClick.invoke()
        }
    }

    enum class EnumExtensiveOptionSwitchUIState {
        EDITABLE,
        VIEW_ONLY
    }
}

/*
 * Binds one action row in an ItemViewModel list to ItemBoldActionBinding, showing either an icon
 * resource or a one-letter placeholder. onClick forwards taps to the callback supplied by the
 * caller; a binding of any other type is ignored.
 */
package de.torralix.fleetbutler.viewmodels.genericitemviewmodels

import androidx.databinding.ViewDataBinding
import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.databinding.ItemBoldActionBinding
import de.torralix.fleetbutler.viewmodels.ItemViewModel

class BoldActionRowViewModel(val state: EnumBoldActionRowUIState, val title: String?, val subtitle: String? = null, val iconDrawableResource: Int? = null, private val onItemClick: () -> Unit) : ItemViewModel {

    override val viewType = 4
    override val layoutId = R.layout.item_bold_action

    override fun setDataBinding(dataBinding: ViewDataBinding) {
        val binding = dataBinding as? ItemBoldActionBinding ?: return
        // Only iconDrawableResource decides which branch runs, and state is not read here. A null
        // title leaves the placeholder empty, while a title of "Fleet" shows "F".
        if(iconDrawableResource != null) {
            binding.actionImage.setImageResource(this.iconDrawableResource)
        } else {
            // Without an icon, the first letter of the title is shown instead
            binding.actionNoIcon.text = title?.take(1).orEmpty()
        }
    }

    fun onClick() {
        onItemClick.invoke()
    }

    enum class EnumBoldActionRowUIState {
        ICON,
        SIMPLE
    }
}

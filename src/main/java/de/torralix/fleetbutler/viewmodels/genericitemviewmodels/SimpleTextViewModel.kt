/*
 * Binds a single title line to ItemSimpleTextBinding, applying either an explicit text color or
 * the fallback colorTextDark, and then the given typeface.
 */
package de.torralix.fleetbutler.viewmodels.genericitemviewmodels

import android.graphics.Typeface
import androidx.core.content.ContextCompat
import androidx.databinding.ViewDataBinding
import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.databinding.ItemSimpleTextBinding
import de.torralix.fleetbutler.viewmodels.ItemViewModel

class SimpleTextViewModel(val title: String, val textColor: Int? = null, private val typeface: Typeface? = Typeface.DEFAULT) : ItemViewModel {

    override val viewType = 9
    override val layoutId = R.layout.item_simple_text

    override fun setDataBinding(dataBinding: ViewDataBinding) {
        val binding = dataBinding as? ItemSimpleTextBinding ?: return
        // textColor goes straight into setTextColor, so it must be a resolved color int, not a
        // color resource id.
        if(textColor != null) {
            binding.title.setTextColor(textColor)
        } else {
            binding.title.setTextColor(
                    ContextCompat.getColor(
                            binding.title.context,
                            R.color.colorTextDark
                    )
            )
        }
        // When the argument is omitted, typeface defaults to Typeface.DEFAULT; an explicit null is
        // passed through unchanged.
        binding.title.typeface = this.typeface
    }
}

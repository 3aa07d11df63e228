/*
 * Adds vertical space to a list by setting the height of the space view at bind time; a view
 * without layout params keeps its own height.
 */
package de.torralix.fleetbutler.viewmodels.genericitemviewmodels

import androidx.databinding.ViewDataBinding
import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.databinding.ItemSpaceBinding
import de.torralix.fleetbutler.viewmodels.ItemViewModel
import kotlin.math.roundToInt

/**
 * An empty row of the given height in dp, e.g. SpaceViewModel(32) for a 32dp gap.
 */
class SpaceViewModel(private val heightDp: Int = 16) : ItemViewModel {

    override val viewType = 14
    override val layoutId = R.layout.item_space

    override fun setDataBinding(dataBinding: ViewDataBinding) {
        val binding = dataBinding as? ItemSpaceBinding ?: return
        val params = binding.space.layoutParams ?: return
        // The dp value is converted to pixels and rounded to the nearest pixel. For example, the
        // default 16dp at density 2.75 becomes 44px.
        params.height = (heightDp * binding.space.resources.displayMetrics.density).roundToInt()
        binding.space.layoutParams = params
    }
}

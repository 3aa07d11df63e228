/*
 * Base row for vehicle data. Subclasses can replace the title, subtitle and icon, while the action
 * title, second icon and more indicator are fixed when the row is created. setDataBinding puts
 * both drawables, null included, on their image views each time the row is bound, so a recycled
 * view never keeps another row's images.
 */
package de.torralix.fleetbutler.viewmodels.bookingitemviewmodels

import android.graphics.drawable.Drawable
import androidx.databinding.ViewDataBinding
import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.databinding.ItemVehicleDataBinding
import de.torralix.fleetbutler.viewmodels.ItemViewModel

/**
 * A row with an icon, a title and a subtitle; at its end either an action button, a second icon
 * or, for highlighted rows, a more indicator.
 */
open class VehicleDataViewModel(
    title: String?,
    description: String?,
    meta: Drawable?,
    mainButtonTitle: String? = null,
    button: Drawable? = null,
    highlight: Boolean = false,
    private val onClickListener: () -> Unit
) : ItemViewModel {

    // Mutable so a subclass can update the row in place and keep its identity in the adapter.
    var title: String? = title
        protected set
    /**
     * Several constructor parameters map to properties with other names: description becomes
     * subtitle, meta becomes iconDrawable, button becomes secondIconDrawable, and highlight
     * becomes isMoreIndicatorNeeded.
     */
    var subtitle: String? = description
        protected set
    var iconDrawable: Drawable? = meta
        protected set
    val actionTitle: String? = mainButtonTitle
    val secondIconDrawable: Drawable? = button
    val isMoreIndicatorNeeded: Boolean = highlight

    override val viewType = 6
    override val layoutId = R.layout.item_vehicle_data

    override fun setDataBinding(dataBinding: ViewDataBinding) {
        val binding = dataBinding as? ItemVehicleDataBinding ?: return
        // The layout only sets the visibility of the images, so their drawables are set here.
        binding.dataImage.setImageDrawable(iconDrawable)
        binding.secondIcon.setImageDrawable(secondIconDrawable)
    }

    fun onClick() {
        onClickListener.invoke()
    }
}

/*
 * A vehicle data action row with one more icon than its parent: a fuel card icon at the end of the
 * title. That icon is put on the view in setDataBinding rather than through the parent's fields.
 * updateUI replaces all texts and both icons at once.
 */
package de.torralix.fleetbutler.viewmodels.bookingitemviewmodels

import android.graphics.drawable.Drawable
import androidx.databinding.ViewDataBinding
import de.torralix.fleetbutler.databinding.ItemVehicleDataActionBinding

/**
 * The fuel or charge state row: the fuel type icon, the level as title, the return requirement as
 * extra hint, and the included fuel card icon, if any, after the title. Updated in place when the
 * car state reports a new level.
 */
class FuelStateVehicleDataActionViewModel(
    title: String?,
    title2: String?,
    description: String?,
    returnRequirements: String?,
    secondaryTitle: String?,
    energyTypeIcon: Drawable?,
    meta: Drawable?,
    onClickListener: () -> Unit
) : VehicleDataActionViewModel(title, title2, description, returnRequirements, secondaryTitle, energyTypeIcon, onClickListener) {

    private var fuelCardIcon: Drawable? = meta

    fun updateUI(
        title: String?,
        title2: String?,
        description: String?,
        returnRequirements: String?,
        secondaryTitle: String?,
        energyTypeIcon: Drawable?,
        meta: Drawable?
    ) {
        this.title = title
        this.title2 = title2
        this.description = description
        // The return requirements go into the parent's extraInfo, and the secondary title goes
        // into its button text.
        this.extraInfo = returnRequirements
        this.button = secondaryTitle
        // The parent's meta is the row icon, so it takes the energy type icon. The meta parameter
        // is the fuel card icon.
        this.meta = energyTypeIcon
        fuelCardIcon = meta
    }

    override fun setDataBinding(dataBinding: ViewDataBinding) {
        // Any other binding type is left alone. When there is no fuel card icon, passing null also
        // clears an icon left by a recycled row.
        val binding = dataBinding as? ItemVehicleDataActionBinding ?: return
        binding.title.setCompoundDrawablesWithIntrinsicBounds(null, null, fuelCardIcon, null)
    }
}

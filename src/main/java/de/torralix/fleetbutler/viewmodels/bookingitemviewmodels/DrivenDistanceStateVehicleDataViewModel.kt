/*
 * A vehicle data row with no action title, second icon or more indicator, whose title, subtitle
 * and icon can be replaced.
 */
package de.torralix.fleetbutler.viewmodels.bookingitemviewmodels

import android.graphics.drawable.Drawable

/**
 * The driven distance row; updated in place when the car state reports a new mileage.
 */
class DrivenDistanceStateVehicleDataViewModel(
    title: String?,
    description: String?,
    energyTypeIcon: Drawable?,
    onClickListener: () -> Unit
) : VehicleDataViewModel(title, description, energyTypeIcon, onClickListener = onClickListener) {

    /**
     * Nothing here notifies the view, so the new values appear only when the row is bound again.
     */
    fun updateUI(title: String?, description: String?, energyTypeIcon: Drawable?) {
        this.title = title
        this.subtitle = description
        this.iconDrawable = energyTypeIcon
    }
}

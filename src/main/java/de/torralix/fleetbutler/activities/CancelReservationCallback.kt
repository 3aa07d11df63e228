/*
 * Callback of the reservation delete request of FreeFloatingDashboardActivity. It writes straight
 * into that screen's public reservation field and its view.
 */
package de.torralix.fleetbutler.activities

import de.torralix.fleetbutler.api.GraphitiBasicCallback
import de.torralix.fleetbutler.models.GraphitiGenericResponse
import de.torralix.fleetbutler.models.VehicleReservation

/**
 * Once the reservation is deleted, forgets it and puts the reserve button back on the vehicle
 * sheet.
 */
class CancelReservationCallback(
    private val activity: FreeFloatingDashboardActivity
) : GraphitiBasicCallback<GraphitiGenericResponse<VehicleReservation>>(activity) {

    override fun success(t: GraphitiGenericResponse<VehicleReservation>) {
        super.success(t)
        // Only success touches the field and the view, so after a failed delete the reservation
        // stays shown.
        activity.mCurrentVehicleReservation = null
        activity.hideReservationRemainingTimeView()
    }

    /**
     * Runs on both outcomes, so the global progress indicator is always removed.
     */
    override fun finished() {
        super.finished()
        activity.dismissGlobalProgress()
    }
}

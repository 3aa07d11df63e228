/*
 * Handles the answer to a vehicle reservation request. It stores the reservation on
 * FreeFloatingDashboardActivity and starts its remaining time view, and the progress is removed in
 * finished.
 */
package de.torralix.fleetbutler.activities

import de.torralix.fleetbutler.api.GraphitiBasicCallback
import de.torralix.fleetbutler.models.GraphitiGenericResponse
import de.torralix.fleetbutler.models.VehicleReservation

/**
 * Once the selected vehicle is reserved, keeps the reservation and shows its countdown on the
 * vehicle sheet.
 */
class ReserveVehicleCallback(
    private val activity: FreeFloatingDashboardActivity
) : GraphitiBasicCallback<GraphitiGenericResponse<VehicleReservation>>(activity) {

    override fun success(t: GraphitiGenericResponse<VehicleReservation>) {
        super.success(t)
        // A response without data ends here, keeping no reservation and showing no countdown.
        val reservation = t.data ?: return
        activity.mCurrentVehicleReservation = reservation
        activity.showReservationRemainingTimeView(reservation)
    }

    /**
     * Runs on both outcomes, so the global progress indicator is always removed.
     */
    override fun finished() {
        super.finished()
        activity.dismissGlobalProgress()
    }
}

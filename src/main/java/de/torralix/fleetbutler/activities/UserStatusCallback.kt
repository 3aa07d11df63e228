/*
 * Selects the user's current vehicle on the dashboard map from the user status. The first
 * reservation takes precedence over the first booking, because it is checked second and overwrites
 * vehicleId and markerToSelect. With neither present, selectVehicleMarkerOnMap is still called,
 * with a null marker, a null id and the activity's mIsPrivate.
 */
package de.torralix.fleetbutler.activities

import com.google.android.gms.maps.model.Marker
import de.torralix.fleetbutler.api.GraphitiBasicCallback
import de.torralix.fleetbutler.models.GraphitiGenericResponse
import de.torralix.fleetbutler.models.UserStatus

class UserStatusCallback(
    private val activity: FreeFloatingDashboardActivity
) : GraphitiBasicCallback<GraphitiGenericResponse<UserStatus>>(activity) {

    override fun success(userStatusResponse: GraphitiGenericResponse<UserStatus>) {
        super.success(userStatusResponse)
        userStatusResponse.data?.run {
            var markerToSelect: Any? = null
            var vehicleId: String? = null
            var isPrivate: Boolean = activity.mIsPrivate

            // check if there is an active booking to mark it as selected
            bookings?.firstOrNull()?.run {
                // markerToSelect briefly holds the vehicle id only so that vehicleId can be taken
                // from it as a string. It is then replaced by whatever setVehicleLocationMarker
                // returns.
                markerToSelect = vehicle?.id
                vehicleId = markerToSelect?.toString()
                markerToSelect = activity.setVehicleLocationMarker(vehicle)
            }
            // check if there is an active reservation to mark its vehicle as selected
            reservations?.takeIf { it.isNotEmpty() }?.firstOrNull()?.run {
                // A null isPrivate on the reservation falls back to the activity flag. The marker
                // is looked up among the existing vehicle markers rather than created, so it may
                // be null.
                isPrivate = this.isPrivate ?: activity.mIsPrivate
                vehicleId = carId
                markerToSelect = activity.mVehicleMarkersMap[carId]
            }
            // mark vehicle on map
            activity.selectVehicleMarkerOnMap(
                markerToSelect as Marker?, vehicleId, isPrivate, true
            )
        }
    }

    override fun finished() {
        super.finished()
        activity.dismissGlobalProgress()
    }
}

/*
 * Fills the dashboard's selected-vehicle bottom sheet from the first vehicle in the response. A
 * null or empty list, or a failed request, closes the sheet instead. Before the data is set, the
 * private-mode flag for that vehicle is taken from its first reservation, falling back to the
 * activity's mIsPrivate. A map marker is placed only when showMarkerOnMap is exactly true; null
 * counts as false.
 */
package de.torralix.fleetbutler.activities

import de.torralix.fleetbutler.api.GraphitiBasicCallback
import de.torralix.fleetbutler.models.GraphitiGenericArrayResponse
import de.torralix.fleetbutler.models.GraphitiVehicle
import de.torralix.fleetbutler_sdk.Callback
import org.json.JSONObject

class SelectedVehicleBottomSheetCallback(
    private val activity: FreeFloatingDashboardActivity,
    private val showMarkerOnMap: Boolean?
) : GraphitiBasicCallback<GraphitiGenericArrayResponse<GraphitiVehicle>>(activity) {

    override fun success(mapVehiclesResponse: GraphitiGenericArrayResponse<GraphitiVehicle>) {
        super.success(mapVehiclesResponse)
        with(mapVehiclesResponse.data) {
            if (!isNullOrEmpty()) {
                firstOrNull()?.run {
                    // Inside run, reservations belongs to the vehicle. Without reservations, the
                    // previous mIsCurrentVehicleSelectedPrivateMode is left unchanged.
                    with(reservations) {
                        if (!isNullOrEmpty()) {
                            activity.mIsCurrentVehicleSelectedPrivateMode = firstOrNull()?.isPrivate
                                ?: activity.mIsPrivate
                        }
                    }
                    activity.selectedVehicleBottomSheetData = this
                    if (showMarkerOnMap == true)
                        activity.setVehicleLocationMarker(this)
                }
            } else {
                activity.closeSelectedVehicleBottomSheet()
            }
        }
    }

    override fun failure(error: Callback.Error, json: JSONObject?) {
        super.failure(error, json)
        activity.closeSelectedVehicleBottomSheet()
    }
}

/*
 * Fills the dashboard's selected-parking bottom sheet with the first parking in the response. A
 * null or empty list, or a failed request, closes the sheet instead.
 */
package de.torralix.fleetbutler.activities

import de.torralix.fleetbutler.api.GraphitiBasicCallback
import de.torralix.fleetbutler.models.GraphitiGenericArrayResponse
import de.torralix.fleetbutler.models.GraphitiParking
import de.torralix.fleetbutler_sdk.Callback
import org.json.JSONObject

class SelectedParkingBottomSheetCallback(
    private val activity: FreeFloatingDashboardActivity
) : GraphitiBasicCallback<GraphitiGenericArrayResponse<GraphitiParking>>(activity) {

    override fun success(mapParkingResponse: GraphitiGenericArrayResponse<GraphitiParking>) {
        super.success(mapParkingResponse)
        with(mapParkingResponse.data) {
            // Only the first entry is used; any further parkings in the response are ignored.
            if (!isNullOrEmpty()) {
                firstOrNull()?.run {
                    activity.selectedParkingBottomSheetData = this
                }
            } else {
                activity.closeSelectedParkingBottomSheet()
            }
        }
    }

    override fun failure(error: Callback.Error, json: JSONObject?) {
        super.failure(error, json)
        activity.closeSelectedParkingBottomSheet()
    }
}

/*
 * Replaces the dashboard's parking list with the response data, or clears the list when the data
 * is null. It then places a map marker for each parking that has both an id and a center.
 */
package de.torralix.fleetbutler.activities

import de.torralix.fleetbutler.api.GraphitiBasicCallback
import de.torralix.fleetbutler.models.GraphitiGenericArrayResponse
import de.torralix.fleetbutler.models.GraphitiParking

class ParkingsDataCallback(
    private val activity: FreeFloatingDashboardActivity
) : GraphitiBasicCallback<GraphitiGenericArrayResponse<GraphitiParking>>(activity) {

    override fun success(mapParkingResponse: GraphitiGenericArrayResponse<GraphitiParking>) {
        super.success(mapParkingResponse)
        with(mapParkingResponse.data) {
            if (this != null) {
                activity.mParkingsArray = ArrayList(this)
            } else {
                activity.mParkingsArray.clear()
            }
            // Parkings without an id or center stay in the list but get no marker. Null data adds
            // no markers.
            this?.filter { it.id != null && it.center != null }?.forEach {
                activity.setParkingLocationMarker(it)
            }
        }
    }
}

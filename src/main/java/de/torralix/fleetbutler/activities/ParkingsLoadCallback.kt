/*
 * Handles the parking list response by rebuilding the dashboard's parking markers and list. On the
 * initial load in parkings-only mode it also fits the map to the parking centers.
 */
package de.torralix.fleetbutler.activities

import de.torralix.fleetbutler.api.GraphitiBasicCallback
import de.torralix.fleetbutler.models.GraphitiGenericArrayResponse
import de.torralix.fleetbutler.models.GraphitiParking
import de.torralix.fleetbutler_sdk.Callback
import org.json.JSONObject

class ParkingsLoadCallback(private val activity: StationBasedMapDashboardActivity, private val isInitialLoad: Boolean) :
        GraphitiBasicCallback<GraphitiGenericArrayResponse<GraphitiParking>>(activity) {
    override fun success(mapParkingResponse: GraphitiGenericArrayResponse<GraphitiParking>) {
        super.success(mapParkingResponse)
        // Old markers are removed first so a reload does not leave stale parkings on the map.
        activity.clearParkings()

        val mapParkings = mapParkingResponse.data
        // The stored list keeps every parking returned, including those skipped for markers below;
        // a null payload empties it.
        if (mapParkings != null) activity.mParkingsArray = ArrayList(mapParkings)
        else activity.mParkingsArray.clear()

        // Parkings without an id or a center get no marker.
        mapParkings
                ?.filter { it.id != null && it.center != null }
                ?.forEach { activity.setParkingLocationMarker(it) }

        if (isInitialLoad && activity.shouldOnlyShowParkings())
            activity.setMapInitialRegion(mapParkings?.map { it.center }, ParkingsInitialRegionCallback(activity))
        activity.setLastReloadDate()
    }

    override fun failure(error: Callback.Error, json: JSONObject?) {
        super.failure(error, json)
        activity.setSearchAgainVisibilityState(true)
    }

    override fun finished() {
        super.finished()
        // Outside parkings-only mode the progress indicator is left for VehiclesLoadCallback to
        // dismiss.
        if (activity.shouldOnlyShowParkings()) activity.dismissGlobalProgress()
    }
}

/*
 * Handles the vehicle list response by clearing the map's parking selection and vehicle markers,
 * then rebuilding them from the filtered vehicles. Available vehicles get individual markers, and
 * the rest go into unavailable group markers. The same list feeds the bottom list, and on the
 * initial load it also sets the map region.
 */
package de.torralix.fleetbutler.activities

import de.torralix.fleetbutler.api.GraphitiBasicCallback
import de.torralix.fleetbutler.extensions.setHidden
import de.torralix.fleetbutler.models.GraphitiGenericArrayResponse
import de.torralix.fleetbutler.models.GraphitiVehicle
import de.torralix.fleetbutler_sdk.Callback
import de.torralix.fleetbutler_sdk.models.EnumLocationKind
import org.json.JSONObject

class VehiclesLoadCallback(private val activity: StationBasedMapDashboardActivity, private val isInitialLoad: Boolean) :
        GraphitiBasicCallback<GraphitiGenericArrayResponse<GraphitiVehicle>>(activity) {
    override fun success(mapVehiclesResponse: GraphitiGenericArrayResponse<GraphitiVehicle>) {
        super.success(mapVehiclesResponse)
        // Hides the selected parking sheet and its region so the rebuilt vehicle view does not
        // show a stale selection.
        activity.mSelectedParkingBottomSheetBehavior?.setHidden()
        activity.removeParkingRegion()
        activity.clearVehicles()
        activity.clearNonAvailableVehiclesGroupLocations()

        // Expected pickups outside of a parking are not shown on the map
        val mapVehicles = mapVehiclesResponse.data
                ?.filter { it.id != null && it.locationDetails != null }
                ?.filter { it.locationDetails?.parkingId != null || it.locationDetails?.kind != EnumLocationKind.EXPECTED_PICKUP }
        if (mapVehicles != null) activity.mVehiclesArray = ArrayList(mapVehicles)
        else activity.mVehiclesArray.clear()

        mapVehicles?.forEach {
            // Only an explicit true counts as available; false and null both go into the
            // unavailable group markers.
            if (it.available == true) activity.setVehicleLocationMarker(it)
            else activity.setUnavailableVehicleGroupLocationMarker(it)
        }

        // The list may be null when the response had no data.
        activity.showVehiclesBottomList(mapVehicles)

        if (isInitialLoad) {
            val locations = mapVehicles?.map { it.locationDetails }
            // The region is built from the vehicles' location details, so it only covers vehicles
            // that passed the filters.
            activity.setMapInitialRegion(locations, VehiclesInitialRegionCallback(activity))
        }

        activity.setLastReloadDate()
    }

    override fun failure(error: Callback.Error, json: JSONObject?) {
        super.failure(error, json)
        activity.setSearchAgainVisibilityState(true)
    }

    override fun finished() {
        super.finished()
        // Unlike the parking callback, this dismisses the progress indicator in every mode.
        activity.dismissGlobalProgress()
    }
}

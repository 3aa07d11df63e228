/*
 * Handles the result of a request for the POIs closest to a center location and frames the map
 * around them. Success keeps every POI whose distance is at most 2 above the first POI's distance,
 * collects their coordinates and passes them with the center to the fragment. Failure instead
 * moves the map to a bound of 500.0 around the center.
 */
package de.torralix.fleetbutler.fragments

import android.content.Context

import com.google.android.gms.maps.model.LatLng

import de.torralix.fleetbutler.api.GraphitiBasicCallback
import de.torralix.fleetbutler.helper.LocationManagerHelper
import de.torralix.fleetbutler.models.GraphitiDiscoveryPoi
import de.torralix.fleetbutler.models.GraphitiGenericArrayResponse
import de.torralix.fleetbutler_sdk.Callback
import de.torralix.fleetbutler_sdk.models.Location

import org.json.JSONObject

class FindMostClosePoisCallback(
    context: Context?,
    private val fragment: DiscoveryMapFragment,
    private val centerLocation: Location
) :
    GraphitiBasicCallback<GraphitiGenericArrayResponse<GraphitiDiscoveryPoi>>(context) {
    override fun success(discoveryPoiResponse: GraphitiGenericArrayResponse<GraphitiDiscoveryPoi>) {
        super.success(discoveryPoiResponse)
        // The first entry's distance is the reference: with a first distance of 10, a POI at 11.5
        // gives 1.5 and is kept, one at 13 gives 3 and is dropped, and any null distance drops the
        // POI.
        discoveryPoiResponse.data?.getOrNull(0)?.let { firstPoi ->
            discoveryPoiResponse.data?.filter { poi ->
                poi.distance?.rawValue?.minus(firstPoi.distance?.rawValue ?: return@filter false)?.let {
                    it <= 2
                } ?: false
            }?.let { poisList ->
                val latLngList = mutableListOf<LatLng>()
                poisList.forEach { poi ->
                    LatLng(poi.lat?.toDouble() ?: return@forEach, poi.lng?.toDouble() ?: return@forEach).let { latLng ->
                        latLngList.add(latLng)
                    }
                }
                fragment.setMapInitialRegion(centerLocation, latLngList)
                // Returning skips the hide call below, which therefore runs only when the data is
                // null or empty.
                return
            }
        }
        fragment.hideGlobalProgress()
    }

    override fun failure(error: Callback.Error, json: JSONObject?) {
        // If the SDK location cannot be converted, the map is left where it is.
        LocationManagerHelper.getAndroidLocationFromSdkLocation(centerLocation)?.let {
            fragment.moveMapToBounds(
                LocationManagerHelper.getLocationBoundAroundLocation(
                    LatLng(
                        it.latitude,
                        it.longitude
                    ), 500.0
                )
            )
        }
    }

    override fun finished() {
        super.finished()
        fragment.hideGlobalProgress()
    }


}

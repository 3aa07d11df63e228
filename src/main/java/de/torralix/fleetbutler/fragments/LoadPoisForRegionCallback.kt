/*
 * Applies a POI response for a visible map region to the fragment. A response is dropped if the
 * map's visible bounds no longer equal the requested bounds. Otherwise the map is cleared and the
 * list button shows the total count. Standalone POIs and parking POIs grouped by latest parking id
 * are then stored in fragment state and drawn as markers, with the last selected POI or parking
 * passed along.
 */
package de.torralix.fleetbutler.fragments

import android.content.Context
import android.view.View

import com.google.android.gms.maps.model.LatLngBounds

import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.api.GraphitiBasicCallback
import de.torralix.fleetbutler.models.EnumGraphitiDiscoveryPoiPositionType
import de.torralix.fleetbutler.models.GraphitiDiscoveryPoi
import de.torralix.fleetbutler.models.GraphitiGenericArrayResponse

class LoadPoisForRegionCallback(
    private val context: Context,
    private val fragment: DiscoveryMapFragment,
    private val bounds: LatLngBounds,
    private val lastSelectedPoiId: String?,
    private val lastSelectedParkingId: Int?
) :
    GraphitiBasicCallback<GraphitiGenericArrayResponse<GraphitiDiscoveryPoi>>(context) {

    override fun success(discoveryPoiResponse: GraphitiGenericArrayResponse<GraphitiDiscoveryPoi>) {
        super.success(discoveryPoiResponse)
        // Any pan or zoom after the request changes the visible bounds, so a late response cannot
        // overwrite markers for the newer region.
        if (fragment.googleMap.projection.visibleRegion.latLngBounds != bounds) return

        fragment.apply {
            clearMap()

            // The count may be null and is then passed to the button text as such.
            lastRequestTotalNumber = discoveryPoiResponse.meta?.stats?.total?.count

            binding?.apply {
                listViewButton?.text = this@LoadPoisForRegionCallback.context.getString(
                    R.string.discovery_dashboard_vehicles_list_button_title,
                    lastRequestTotalNumber
                )
                listViewButton?.visibility = View.VISIBLE
            }

            // Standalone POIs
            discoveryPoiResponse.data?.filter {
                it.positionType == EnumGraphitiDiscoveryPoiPositionType.STANDALONE
            }?.let { standalonePois ->
                standalonePoisArray = ArrayList(standalonePois)
                standalonePois.forEach {
                    fragment.setStandalonePoiMapMarker(it, lastSelectedPoiId)
                }
            } ?: run {
                // Reached only when data is null, since filtering yields an empty list otherwise.
                standalonePoisArray.clear()
            }

            // Parking POIs
            discoveryPoiResponse.data?.filter {
                it.positionType == EnumGraphitiDiscoveryPoiPositionType.PARKING
            }?.let { parkingPois ->
                mutableMapOf<Int?, MutableList<GraphitiDiscoveryPoi>>().apply {
                    parkingPois.forEach {
                        // POIs sharing a latest parking id form one group, with null ids collected
                        // under the null key; ids 5, 5, 7 give two groups.
                        getOrPut(it.latestParkingId) { mutableListOf() }.add(it)
                    }
                }
            }.let { groupedParkingPois ->
                groupedParkingPois?.let {
                    groupedParkingPoisMap = HashMap(it)
                } ?: run {
                    groupedParkingPoisMap.clear()
                }

                // Each group gets one marker, whatever its number of POIs.
                groupedParkingPois?.forEach { group ->
                    fragment.setParkingPoiMapMarker(
                        group.key,
                        group.value,
                        lastSelectedParkingId
                    )
                }
            }
        }
    }

    override fun finished() {
        super.finished()
        fragment.hideProgress()
    }


}

/*
 * Supplies a custom map info window only for markers tagged as unavailable vehicle groups; every
 * other marker gets the map's default window.
 */
package de.torralix.fleetbutler.activities

import android.view.LayoutInflater
import android.view.View
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.Marker
import de.torralix.fleetbutler.R

class MapInfoWindowAdapter(private val activity: StationBasedMapDashboardActivity) : GoogleMap.InfoWindowAdapter {
    /**
     * A non-null view here replaces the whole window; null makes the map try getInfoContents,
     * which also returns null, so the default window is used.
     */
    override fun getInfoWindow(marker: Marker): View? =
        if (marker.tag is StationBasedMapDashboardActivity.UnavailableVehiclesGroup) {
            LayoutInflater.from(activity).inflate(
                R.layout.unavailable_vehicle_group_info_window,
                null
            )
        } else {
            null
        }

    override fun getInfoContents(marker: Marker): View? = null
}

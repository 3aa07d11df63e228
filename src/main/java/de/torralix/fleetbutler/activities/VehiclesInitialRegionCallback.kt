/*
 * A map camera callback that the dashboard hands to a camera move. When the move ends, it starts a
 * silent reload of vehicles, and of parkings when the team feature allows it. A cancelled move
 * leaves the first results as they are.
 */
package de.torralix.fleetbutler.activities

import com.google.android.gms.maps.GoogleMap
import de.torralix.fleetbutler.helper.TeamHelper

/**
 * The first load asks for a few vehicles without a region; once the camera shows them, the
 * vehicles (and parkings) of the visible region load silently.
 */
class VehiclesInitialRegionCallback(private val activity: StationBasedMapDashboardActivity) : GoogleMap.CancelableCallback {
    override fun onFinish() {
        activity.loadVehicleData(isSilent = true)
        // Parkings load only when the team has this map feature enabled.
        if (TeamHelper.featureStationBasedMapShowsParkings())
            activity.loadParkingsData(isSilent = true)
    }

    override fun onCancel() { /* the first results stay */
    }
}

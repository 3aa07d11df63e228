/*
 * Used as the callback of the first camera move on StationBasedMapDashboardActivity, so the region
 * load starts only after the move ends.
 */
package de.torralix.fleetbutler.activities

import com.google.android.gms.maps.GoogleMap

/**
 * The first load asks for a few parkings without a region; once the camera shows them, the
 * parkings of the visible region load silently.
 */
class ParkingsInitialRegionCallback(private val activity: StationBasedMapDashboardActivity) : GoogleMap.CancelableCallback {
    override fun onFinish() {
        activity.loadParkingsData(isSilent = true)
    }

    override fun onCancel() { /* the first results stay */
    }
}

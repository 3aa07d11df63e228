/*
 * Wraps an optional camera-move callback, forwarding its outcome and reloading dashboard data
 * after a finished move.
 */
package de.torralix.fleetbutler.activities

import com.google.android.gms.maps.GoogleMap

class MoveMapCallback(
        private val callback: GoogleMap.CancelableCallback?,
        private val shouldLoadData: Boolean,
        private val activity: StationBasedMapDashboardActivity,
        private val isInitialLoad: Boolean
) : GoogleMap.CancelableCallback {
    override fun onFinish() {
        callback?.onFinish()
        // Only a completed move triggers a reload; a cancelled move never does.
        if (shouldLoadData) activity.refreshAll(isInitialLoad)
    }

    override fun onCancel() {
        callback?.onCancel()
    }
}

/*
 * Callback for a booking request made from the dashboard. On success it opens the intermediate
 * action screen for the returned booking, sliding up from the bottom. In finished() it hides the
 * dashboard's global progress indicator.
 */
package de.torralix.fleetbutler.activities

import android.content.Intent
import android.os.Parcelable
import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.api.BasicCallback
import de.torralix.fleetbutler.extensions.overridePendingTransitionOpen
import de.torralix.fleetbutler_sdk.models.Booking

class IntermediateActionBookingCallback(
    private val activity: FreeFloatingDashboardActivity
) : BasicCallback<Booking>(activity) {

    override fun success(booking: Booking) {
        super.success(booking)
        val cameraActivityIntent = Intent(
            activity, IntermediateActionActivity::class.java
        )
        // The cast picks the Parcelable overload of putExtra.
        cameraActivityIntent.putExtra("ARGUMENT_BOOKING", booking as Parcelable)
        activity.startActivity(cameraActivityIntent)
        activity.overridePendingTransitionOpen(R.anim.slide_from_bottom, R.anim.hold)
    }

    override fun finished() {
        super.finished()
        activity.dismissGlobalProgress()
    }
}

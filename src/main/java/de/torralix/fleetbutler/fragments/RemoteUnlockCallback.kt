/*
 * Handles the answer to a remote unlock from FreeFloatingConfirmRentalFragment. On success, the
 * booking is marked started, the full booking is fetched by id and handed to fetchDamageProtocol.
 * If there is no id or the fetch fails, the screen is closed instead. On failure, a proximity
 * error shows the proximity info and any other error goes to the inherited handling. Both outcomes
 * clear mIsRemoteUnlockRunning.
 */
package de.torralix.fleetbutler.fragments

import android.content.Context

import de.torralix.fleetbutler.api.BasicCallback
import de.torralix.fleetbutler.api.GraphitiBasicCallback
import de.torralix.fleetbutler.helper.ErrorHelper
import de.torralix.fleetbutler.models.GraphitiBooking
import de.torralix.fleetbutler.models.GraphitiGenericResponse
import de.torralix.fleetbutler_sdk.Api
import de.torralix.fleetbutler_sdk.Callback
import de.torralix.fleetbutler_sdk.models.Booking

import org.json.JSONObject

/**
 * Answers the remote unlock of a free-floating rental: on success the started booking is loaded
 * and handed on like a booking started by the fragment itself; a failure for being too far from
 * the vehicle shows the proximity info instead of the generic error.
 */
class RemoteUnlockCallback(
    private val context: Context?,
    private val fragment: FreeFloatingConfirmRentalFragment
) : GraphitiBasicCallback<GraphitiGenericResponse<GraphitiBooking>>(context) {

    override fun success(t: GraphitiGenericResponse<GraphitiBooking>) {
        super.success(t)
        fragment.mIsRemoteUnlockRunning = false
        fragment.onStarted()
        // Without an activity, nothing after onStarted runs.
        val activity = fragment.activity ?: return
        val bookingId = t.data?.id
        // A response without a booking id closes the screen instead of loading a booking.
        if (bookingId == null) {
            fragment.finishCurrentActivity(activity)
            return
        }
        Api.getInstance().getBooking(activity, bookingId, object : BasicCallback<Booking>(activity) {
            override fun success(t: Booking) {
                super.success(t)
                fragment.fetchDamageProtocol(t)
            }

            override fun failure(error: Callback.Error, json: JSONObject?) {
                super.failure(error, json)
                // A failed booking fetch still closes the screen after the inherited error
                // handling.
                fragment.finishCurrentActivity(activity)
            }
        })
    }

    override fun failure(error: Callback.Error, json: JSONObject?) {
        // Only errors that are not about proximity reach the inherited error display.
        if (fragment.failedBecauseOfProximity(error, json)) {
            ErrorHelper.showProximityInfo(fragment.activity)
        } else {
            super.failure(error, json)
        }
        // Both branches clear the running flag and put the slider into its failed state.
        fragment.mIsRemoteUnlockRunning = false
        fragment.setSliderFailedState()
    }
}

/*
 * Passes the backend's answer to a booking action on to a BookingActionListener, after the
 * BasicCallback base has handled each result first.
 */
package de.torralix.fleetbutler.helper

import android.app.Activity

import de.torralix.fleetbutler.api.BasicCallback
import de.torralix.fleetbutler_sdk.Callback
import de.torralix.fleetbutler_sdk.models.BookingActionExecutionResponse

import org.json.JSONObject

/**
 * Answers a performed booking action: the listener gets the backend's message of a done one. The
 * error of a failed one is shown here, so the listener gets no message to show again.
 */
class BookingActionCallback(
    activity: Activity,
    private val listener: BookingActionHelper.BookingActionListener
) : BasicCallback<BookingActionExecutionResponse>(activity) {

    override fun success(t: BookingActionExecutionResponse) {
        // The base class runs first, so its own handling is done before the listener goes on.
        super.success(t)
        listener.onBookingActionHandlingFinished(t.message)
    }

    override fun failure(error: Callback.Error, json: JSONObject?) {
        // json goes only to the base class; the listener is told just that the action failed.
        super.failure(error, json)
        listener.onBookingActionHandlingFailed()
    }
}

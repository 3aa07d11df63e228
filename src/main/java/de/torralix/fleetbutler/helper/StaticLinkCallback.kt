/*
 * Receives the backend's notification for a scanned static link and routes it by name. A
 * create-booking request goes to the listener together with the link data, and a booking action is
 * passed on to BookingActionHelper. Any other name, and any failed call, ends in the listener's
 * failure callback.
 */
package de.torralix.fleetbutler.helper

import android.app.Activity
import android.net.Uri

import de.torralix.fleetbutler.api.BasicCallback
import de.torralix.fleetbutler_sdk.Callback
import de.torralix.fleetbutler_sdk.models.AppUserNotification
import de.torralix.fleetbutler_sdk.models.EnumAppUserNotificationName

import org.json.JSONObject

/**
 * Answers the look-up of a scanned static link: the notification behind it either asks to create
 * a booking or names a booking action, which is then performed.
 */
class StaticLinkCallback(
    private val activity: Activity,
    private val staticLinkData: Uri?,
    private val listener: BookingActionHelper.BookingActionListener
) : BasicCallback<AppUserNotification>(activity) {

    override fun success(t: AppUserNotification) {
        // The base callback's handling runs before the notification is routed.
        super.success(t)
        when (t.name) {
            EnumAppUserNotificationName.ACTION_CREATE_BOOKING -> listener.onReceivedCreateBookingNotification(t, staticLinkData)
            EnumAppUserNotificationName.BOOKING_ACTION ->
                BookingActionHelper.handleBookingAction(activity, t.bookingAction?.id?.toString(), listener)
            else -> listener.onBookingActionHandlingFailed()
        }
    }

    /**
     * The error is shown here, so the listener gets no message to show again.
     */
    override fun failure(error: Callback.Error, json: JSONObject?) {
        super.failure(error, json)
        listener.onBookingActionHandlingFailed()
    }
}

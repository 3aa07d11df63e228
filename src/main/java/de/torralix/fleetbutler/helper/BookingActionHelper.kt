/*
 * Turns a scanned QR-code app link into a booking action. The secret code from the link is used to
 * fetch a static link through the API, and StaticLinkCallback receives the result. Notifications
 * are routed by name, either to a create-booking handoff or to a booking action request. Progress
 * and failures reach the caller through BookingActionListener.
 */
package de.torralix.fleetbutler.helper

import android.app.Activity
import android.net.Uri
import android.text.TextUtils
import de.torralix.fleetbutler.R
import de.torralix.fleetbutler_sdk.Api
import de.torralix.fleetbutler_sdk.models.AppUserNotification
import de.torralix.fleetbutler_sdk.models.EnumAppUserNotificationName

class BookingActionHelper {
    /**
     * onBookingActionHandlingStarted fires just before an API request; the failure and finish
     * messages are optional.
     */
    interface BookingActionListener {
        fun onBookingActionHandlingStarted()
        fun onBookingActionHandlingFailed(message: String? = null)
        fun onBookingActionHandlingFinished(message: String? = null)
        fun onReceivedCreateBookingNotification(appUserNotification: AppUserNotification, staticLinkData: Uri?)
    }

    companion object {
        @JvmStatic
        fun handleQrCodeActions(context: Activity?, staticLinkData: Uri?, listener: BookingActionListener) {
            // A null activity fails at once with no message and without any API request.
            if (context == null) {
                listener.onBookingActionHandlingFailed()
                return
            }

            val secretCode = AppLinksHelper.getSecretCodeFromAppLink(staticLinkData)
            // A missing or empty code shows an error and fails; onBookingActionHandlingStarted is
            // not called in this case.
            if (secretCode == null || TextUtils.isEmpty(secretCode)) {
                ErrorHelper.showError(context, context.getString(R.string.error_qr_code_not_supported))
                listener.onBookingActionHandlingFailed()
                return
            }

            listener.onBookingActionHandlingStarted()
            Api.getInstance().getStaticLink(
                context, secretCode, StaticLinkCallback(context, staticLinkData, listener)
            )
        }

        @JvmStatic
        private fun handleStaticLinkNotification(
            activity: Activity, notification: AppUserNotification, staticLinkData: Uri?, listener: BookingActionListener
        ) {
            when (notification.name) {
                // The original link data is passed along so the listener can use it when creating
                // the booking.
                EnumAppUserNotificationName.ACTION_CREATE_BOOKING -> listener.onReceivedCreateBookingNotification(notification, staticLinkData)
                EnumAppUserNotificationName.BOOKING_ACTION -> {
                    // If the booking action or its id is null, handleBookingAction returns and the
                    // listener hears nothing.
                    val bookingActionId = notification.bookingAction?.id?.toString()
                    handleBookingAction(activity, bookingActionId, listener)
                }
                else -> listener.onBookingActionHandlingFailed()
            }
        }

        @JvmStatic
        fun handleBookingAction(activity: Activity, bookingActionId: String?, listener: BookingActionListener) {
            // A null id returns with no listener call, so neither the started nor the failed
            // callback fires.
            if (bookingActionId == null)
                return

            listener.onBookingActionHandlingStarted()
            Api.getInstance().performBookingAction(
                activity, bookingActionId, BookingActionCallback(activity, listener)
            )
        }
    }
}

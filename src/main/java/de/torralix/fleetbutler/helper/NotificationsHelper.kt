/*
 * Registers the two notification channels and checks the runtime notification permission. The
 * channel ids are plain strings here, so any code posting to them must use the same spelling.
 */
package de.torralix.fleetbutler.helper

import android.Manifest
import android.app.Activity
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.ContextCompat
import de.torralix.fleetbutler.R

class NotificationsHelper {

    companion object {

        /** Registers the channels the push and car connection notifications are posted to. */
        @JvmStatic
        fun createNotificationChannels(context: Context) {
            // Channels exist only from Android 8 (API 26); on older versions nothing is created.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
            val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager? ?: return
            // Creating a channel whose id already exists does not add a second one, so this may
            // run on every start.
            manager.createNotificationChannel(NotificationChannel("REMOTE_NOTIFICATIONS_CHANNEL",
                context.getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH))
            // Push messages get high importance, while car connection notices get low importance
            // and arrive quietly.
            manager.createNotificationChannel(NotificationChannel("CAR_CONNECTION_NOTIFICATIONS_CHANNEL",
                context.getString(R.string.car_connection_notification_title), NotificationManager.IMPORTANCE_LOW))
        }

        /** True when notifications need the runtime permission (Android 13+) and it is not granted yet. */
        @JvmStatic
        fun checkIfNeedsNotificationPermission(activity: Activity?): Boolean {
            // Below Android 13 there is no permission to request, so the result is false even if
            // the user has turned notifications off.
            if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) return false
            return ContextCompat.checkSelfPermission(activity, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED
        }
    }
}

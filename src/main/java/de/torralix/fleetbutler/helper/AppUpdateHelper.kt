/*
 * Decides whether the app update screen may show and records when it was last shown. Both
 * functions share one private preferences file, and setLastAppUpdateScreenShownDate must be called
 * after showing the screen for the one-day pause to take effect.
 */
package de.torralix.fleetbutler.helper

import android.content.Context
import de.torralix.fleetbutler_sdk.models.EnumAppUpdateAction

class AppUpdateHelper {

    companion object {

        private const val PREFERENCES_APP_UPDATE = "PREFERENCES_APP_UPDATE"
        private const val KEY_LAST_SHOWN = "KEY_LAST_APP_UPDATE_SCREEN_SHOWN"
        /**
         * 24 × 60 × 60 × 1000 = 86,400,000 ms, one day.
         */
        private const val MIN_INTERVAL_MILLIS = 24 * 60 * 60 * 1000L

        /**
         * The update screen shows when the backend recommends an update, no booking is about to be
         * used, and it was not shown within the last day.
         */
        @JvmStatic
        fun shouldShowAppUpdateScreen(context: Context?, isBookingAvailable: Boolean, recommendedAction: EnumAppUpdateAction?): Boolean {
            // A missing context, no recommended action, or an available booking each prevents
            // showing.
            if (context == null || recommendedAction == null || isBookingAvailable) return false
            // Defaults to 0 when the screen was never shown, so the first check passes.
            val lastShown = context.getSharedPreferences(PREFERENCES_APP_UPDATE, Context.MODE_PRIVATE).getLong(KEY_LAST_SHOWN, 0L)
            // Shown at time T and checked at T + 23 h, the difference is below the interval, so
            // the result is false.
            return System.currentTimeMillis() - lastShown >= MIN_INTERVAL_MILLIS
        }

        @JvmStatic
        fun setLastAppUpdateScreenShownDate(context: Context?) {
            // Does nothing with a null context. apply writes the timestamp in the background.
            context?.getSharedPreferences(PREFERENCES_APP_UPDATE, Context.MODE_PRIVATE)?.edit()
                ?.putLong(KEY_LAST_SHOWN, System.currentTimeMillis())?.apply()
        }
    }
}

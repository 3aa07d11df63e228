/*
 * Keeps one-time flags in a private preferences file. Each screen has a key that is set to true
 * once the screen is shown, and the getters read false until then. A null context reads as not
 * shown and writes nothing.
 */
package de.torralix.fleetbutler.helper

import android.content.Context

/** Remembers which onboarding screens the user has already seen. */
class OnBoardingHelper {

    companion object {

        private const val PREFERENCES_ON_BOARDING = "PREFERENCES_ON_BOARDING"
        private const val KEY_CREATE_PIN_VIEW_SHOWED = "KEY_CREATE_PIN_VIEW_SHOWED"
        private const val KEY_NOTIFICATION_PERMISSION_VIEW_SHOWED = "KEY_NOTIFICATION_PERMISSION_VIEW_SHOWED"

        private fun setShowed(context: Context?, key: String) {
            // apply writes in the background, so a read right after sees the new value from memory
            // while the disk write may come later.
            context?.getSharedPreferences(PREFERENCES_ON_BOARDING, Context.MODE_PRIVATE)?.edit()?.putBoolean(key, true)?.apply()
        }

        /**
         * The comparison with true turns a missing preferences object into false.
         */
        @JvmStatic
        fun getCreatePinViewShowedStatus(context: Context?): Boolean =
            context?.getSharedPreferences(PREFERENCES_ON_BOARDING, Context.MODE_PRIVATE)
                ?.getBoolean(KEY_CREATE_PIN_VIEW_SHOWED, false) == true

        @JvmStatic
        fun setCreatePinViewShowed(context: Context?) = setShowed(context, KEY_CREATE_PIN_VIEW_SHOWED)

        @JvmStatic
        fun getNotificationPermissionViewShowedStatus(context: Context?): Boolean =
            context?.getSharedPreferences(PREFERENCES_ON_BOARDING, Context.MODE_PRIVATE)
                ?.getBoolean(KEY_NOTIFICATION_PERMISSION_VIEW_SHOWED, false) == true

        @JvmStatic
        fun setNotificationPermissionViewShowed(context: Context?) = setShowed(context, KEY_NOTIFICATION_PERMISSION_VIEW_SHOWED)
    }
}

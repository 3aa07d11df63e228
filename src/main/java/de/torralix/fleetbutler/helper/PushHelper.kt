/*
 * Registers a push token with the backend only while a user is signed in, and records the token in
 * private preferences once the backend accepts it. registerDevice uses the token it is given, or
 * else asks Firebase for the current one asynchronously. unregisterDevice reads the recorded token
 * back, asks the backend to drop it, and then calls its callback. So only a token that was
 * registered successfully is ever unregistered, and a device that registered nothing finishes at
 * once.
 */
package de.torralix.fleetbutler.helper

import android.content.Context
import com.google.firebase.messaging.FirebaseMessaging
import de.torralix.fleetbutler_sdk.Api
import de.torralix.fleetbutler_sdk.Callback
import de.torralix.fleetbutler_sdk.models.EmptyHash
import de.torralix.fleetbutler_sdk.models.EnumOperatingSystem

/** Registers this device's push token with the backend, and removes it again on sign-out. */
class PushHelper {

    companion object {

        private const val PREFERENCES_PUSH = "PREFERENCES_PUSH"
        /**
         * Holds the last token the backend accepted; it is written only in register's success
         * callback and removed in unregisterDevice.
         */
        private const val KEY_REGISTERED_TOKEN = "KEY_REGISTERED_TOKEN"

        /** Registers the given token (a new one from FirebaseMessagingService), or else the current one from Firebase. */
        @JvmStatic
        @JvmOverloads
        fun registerDevice(context: Context, newToken: String? = null) {
            // The application context is kept so that the asynchronous callbacks below hold no
            // short-lived context such as an activity.
            val appContext = context.applicationContext
            if (Api.getInstance().currentUser == null) return
            // A token that was passed in wins, and Firebase is not asked; register returns Unit,
            // so this simply ends the method.
            if (!newToken.isNullOrEmpty()) return register(appContext, newToken)
            val tokenTask = try {
                FirebaseMessaging.getInstance().token
            } catch (e: IllegalStateException) {
                // Firebase is not set up in this build, so there is no token to register.
                return
            }
            // The token arrives later on the task's listener; a null or empty result registers
            // nothing.
            tokenTask.addOnSuccessListener { token ->
                if (!token.isNullOrEmpty()) register(appContext, token)
            }
        }

        private fun register(appContext: Context, token: String) {
            val params = Api.ParamsForRegisterDeviceTokenBuilder().setDeviceToken(token).setOs(EnumOperatingSystem.ANDROID)
            Api.getInstance().registerDeviceToken(appContext, params, object : Callback<EmptyHash>() {
                // A later success overwrites the stored value, so only the most recently accepted
                // token is remembered.
                override fun success(response: EmptyHash) {
                    appContext.getSharedPreferences(PREFERENCES_PUSH, Context.MODE_PRIVATE).edit()
                        .putString(KEY_REGISTERED_TOKEN, token).apply()
                }
            })
        }

        /** Calls onFinished once the token is removed, or at once when none was registered. */
        @JvmStatic
        fun unregisterDevice(context: Context, onFinished: () -> Unit) {
            val preferences = context.applicationContext.getSharedPreferences(PREFERENCES_PUSH, Context.MODE_PRIVATE)
            val token = preferences.getString(KEY_REGISTERED_TOKEN, null)
            if (token == null) {
                onFinished()
                return
            }
            // The stored key is cleared and onFinished is called from the finished hook, so the
            // caller resumes only after the backend call has returned.
            Api.getInstance().unregisterDeviceToken(context.applicationContext, token, object : Callback<EmptyHash>() {
                override fun finished() {
                    preferences.edit().remove(KEY_REGISTERED_TOKEN).apply()
                    onFinished()
                }
            })
        }
    }
}

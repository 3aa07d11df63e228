/*
 * Wraps Sentry: init starts the Android SDK, and captureMessage tags each message with the current
 * API user's id before sending it.
 */
package de.torralix.fleetbutler.helper

import android.content.Context
import de.torralix.fleetbutler_sdk.Api
import io.sentry.Sentry
import io.sentry.android.core.SentryAndroid
import kotlin.jvm.JvmStatic

/**
 * Wrapper class for the class Sentry.
 */
class ErrorTrackingHelper {

    companion object {

        @JvmStatic
        fun init(context: Context) {
            SentryAndroid.init(context)
        }

        @JvmStatic
        fun setUserData() {
            Api.getInstance().currentUser?.id?.let { id ->
                val user = io.sentry.protocol.User()
                user.id = id.toString()
                Sentry.setUser(user)
            }
        }

        @JvmStatic
        fun captureMessage(message: String) {
            // Sets the user on every call so each message carries whoever is logged in then; with
            // no user id, whatever user was set before stays.
            setUserData()
            Sentry.captureMessage(message)
        }
    }
}

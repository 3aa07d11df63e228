/*
 * Classifies app-link URIs by their path segments and extracts data from them: the secret code of
 * a QR link, and an AppUserNotification built from deep-link query parameters.
 * getSecretCodeFromAppLink calls getAppLinksType first and then repeats the QR check, so both must
 * agree on what a QR link is.
 */
package de.torralix.fleetbutler.helper

import android.net.Uri
import de.torralix.fleetbutler_sdk.models.AppUserNotification
import de.torralix.fleetbutler_sdk.models.EnumAppUserNotificationName

class AppLinksHelper {

    enum class EnumAppLinksType {
        DEEP_LINK, MAGIC_LINK, QR_CODE
    }

    companion object {
        @JvmStatic
        fun getAppLinksType(appLinksUri: Uri?): EnumAppLinksType? {
            // Segments are matched anywhere in the path, and the checks run in order, so the first
            // match wins. For example, /teams/5/login/x has four segments and is a magic link,
            // /qr/code is a QR link, and a path holding both qr and deeplink counts as a QR link.
            appLinksUri?.pathSegments?.let { pathSegments ->
                if (pathSegments.contains("teams") && pathSegments.contains("login") && pathSegments.size >= 4) {
                    return EnumAppLinksType.MAGIC_LINK
                }
                if (pathSegments.contains("qr") && pathSegments.size >= 2) {
                    return EnumAppLinksType.QR_CODE
                }
                if (pathSegments.contains("deeplink")) {
                    return EnumAppLinksType.DEEP_LINK
                }
            }

            return null
        }

        @JvmStatic
        fun getSecretCodeFromAppLink(appLinksUri: Uri?): String? {
            if (getAppLinksType(appLinksUri) == EnumAppLinksType.QR_CODE) {
                // Index 1 is returned whatever segment sits there, because the position of qr is
                // not checked; /qr/code yields code.
                appLinksUri?.pathSegments?.let { pathSegments ->
                    if (pathSegments.contains("qr") && pathSegments.size >= 2) {

                        /* Index 1 holds the secret code */
                        return pathSegments[1]
                    }
                }
            }

            return null
        }

        /**
         * Builds an AppUserNotification from the path and query parameters of a deep link.
         */
        @JvmStatic
        fun getAppUserNotificationFromAppLink(appLinksUri: Uri?): AppUserNotification? {
            // Returns null for a null URI and for any path without a createBooking segment. A
            // missing or non-numeric teamId or carId becomes null instead of failing, so
            // teamId=abc leaves teamId null.
            appLinksUri?.let { uri ->
                val appUserNotification = AppUserNotification()
                val paramsMap = HashMap<String, String>()
                val pathSegments = appLinksUri.pathSegments

                /* Example: /deeplink/createBooking?teamId=6&carId=1698 */
                for (queryParamName in appLinksUri.queryParameterNames) {
                    // For a repeated parameter name, getQueryParameter gives only the first value,
                    // so later values are dropped.
                    appLinksUri.getQueryParameter(queryParamName)?.let { queryParamValue ->
                        paramsMap[queryParamName] = queryParamValue
                    }
                }

                when {
                    (pathSegments.contains("createBooking")) -> {
                        appUserNotification.name = EnumAppUserNotificationName.ACTION_CREATE_BOOKING
                        appUserNotification.teamId = paramsMap["teamId"]?.toIntOrNull()
                        appUserNotification.carId = paramsMap["carId"]?.toIntOrNull()
                        return appUserNotification
                    }
                }
            }

            return null
        }
    }
}

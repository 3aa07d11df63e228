/*
 * Groups account actions as static helpers: signing out and restarting at the routing screen,
 * building a country list sorted by localized name, and copying the current user's calendar URL to
 * the clipboard. Sign-out follows a fixed order. The device is unregistered from push first, and
 * the API sign-out is called only from that completion. Local caches are cleared only after the
 * API reports success.
 */
package de.torralix.fleetbutler.helper

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.activities.RoutingActivity
import de.torralix.fleetbutler_sdk.Api
import de.torralix.fleetbutler_sdk.Callback
import de.torralix.fleetbutler_sdk.models.EmptyHash
import java.util.Locale

class AccountHelper {

    companion object {

        @JvmStatic
        fun signOut(activity: Activity, isPasswordResetRequest: Boolean) {
            // Only the success callback clears local data and navigates, so a sign-out that does
            // not succeed leaves all offline state and the current screen as they are.
            PushHelper.unregisterDevice(activity.applicationContext) {
                Api.getInstance().signOut(activity, object : Callback<EmptyHash>() {
                    override fun success(empty: EmptyHash) {
                        BookingHelper.clearOfflineBookings(activity)
                        DamageHelper.clearOfflineRemoteDamageProtocol(activity)
                        FavoritesHelper.clearAllFavoriteStations(activity)
                        BookingHelper.clearAllMyBookingsFilters(activity)
                        DeprecatedDamageHelper.clearOfflineRemoteDamages(activity)
                        DeprecatedDamageHelper.clearLocalDamages(activity)
                        TeamHelper.clearOfflineTeams(activity)

                        val intent = Intent(activity, RoutingActivity::class.java).apply {
                            // NEW_TASK together with CLEAR_TASK drops the whole back stack, so
                            // Back cannot return to screens of the signed-out account.
                            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK

                            /**
                             * Tells the routing activity that the user has been logged out
                             */
                            putExtra("ARGUMENT_USER_HAS_BEEN_LOGGED_OUT", true)
                            // Lets the routing screen tell a sign-out for a password reset apart
                            // from a normal one.
                            putExtra("ARGUMENT_PASSWORD_RESET_REQUESTED", isPasswordResetRequest)
                        }
                        activity.startActivity(intent)
                        activity.finish()
                    }
                })
            }
        }

        @JvmStatic
        fun getLocalizedListOfCountries(): Map<String, String> {
            val countriesMap = HashMap<String, String>()
            Locale.getISOCountries().forEach { isoCode ->
                countriesMap[isoCode] = getLocalizedCountryName(isoCode)
            }
            // Entries are sorted by display name rather than by code, and toMap keeps that order
            // because it builds a LinkedHashMap. For example, DE sorts under its localized name,
            // such as Germany in English.
            return countriesMap.toList().sortedBy { (_, value) -> value }.toMap()
        }

        @JvmStatic
        fun getLocalizedCountryName(isoCountryCode: String): String {
            // An empty language with a country code gives the country's name in the device's
            // default locale, so FR gives France in English.
            return Locale("", isoCountryCode).displayCountry
        }

        @JvmStatic
        fun copyCalendarLinkToClipboard(context: Context?): Boolean {
            if (context == null) {
                return false
            }
            var copySuccessful = false
            val user = Api.getInstance().currentUser
            val calendarUrl = user?.calendarUrl
            if (user != null && calendarUrl != null) {
                val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager?
                val clip = ClipData.newPlainText(context.getString(R.string.account_booking_calendar_section_title), calendarUrl)
                if (clipboard != null) {
                    clipboard.setPrimaryClip(clip)
                    copySuccessful = true
                }
            }
            return copySuccessful
        }
    }
}

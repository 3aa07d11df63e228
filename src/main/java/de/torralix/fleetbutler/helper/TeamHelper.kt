/*
 * Answers feature questions from the FeatureSet of the team currently selected in the SDK's Api
 * singleton. It switches or reloads that team through Api.getTeam and setSelectedTeam, and keeps
 * small records in SharedPreferences. Every getter reads the selection again on each call, so its
 * answers change as soon as changeSelectedTeam or reloadSelectedTeam stores a new team. Team loads
 * report back later through a TeamChangeListener or a Boolean callback, and the loaded team is
 * stored before either is told.
 */
package de.torralix.fleetbutler.helper

import android.content.Context
import de.torralix.fleetbutler.activities.BaseActivity
import de.torralix.fleetbutler_sdk.Api
import de.torralix.fleetbutler_sdk.Callback
import de.torralix.fleetbutler_sdk.models.EnumDefaultBookingMode
import de.torralix.fleetbutler_sdk.models.EnumSharingSchema
import de.torralix.fleetbutler_sdk.models.FeatureSet
import de.torralix.fleetbutler_sdk.models.Team
import de.torralix.fleetbutler_sdk.models.TeamsResponse
import org.json.JSONObject

/**
 * Feature flags and settings of the selected team (Api.getInstance().selectedTeam); a team
 * without features has every feature off.
 */
class TeamHelper {

    /**
     * changeSelectedTeam calls teamChanged once the team is selected, and teamChangeFailed on
     * missing input or a failed load.
     */
    interface TeamChangeListener {
        fun teamChanged(team: Team)
        fun teamChangeFailed()
    }

    companion object {

        /**
         * The same string is both the preferences file name and the only key inside it, so the
         * cached teams sit in a file of their own.
         */
        private const val PREFERENCES_OFFLINE_TEAMS = "PREFERENCES_OFFLINE_TEAMS"
        /**
         * File name for the referral flags. Keys are team ids as strings, so each team keeps its
         * own flag.
         */
        private const val PREFERENCES_FRIENDS_REFERRAL_SHOWN = "PREFERENCES_FRIENDS_REFERRAL_SHOWN"

        /**
         * Returns null when no team is selected or the team carries no features, and every check
         * below then gives false.
         */
        private fun features(): FeatureSet? = Api.getInstance().selectedTeam?.features

        /**
         * Compares against FREE_FLOATING, so a null schema or a missing FeatureSet counts as not
         * free floating.
         */
        @JvmStatic fun featureFreeFloating(): Boolean = features()?.sharingSchema == EnumSharingSchema.FREE_FLOATING
        /**
         * The == true comparison turns both a null flag and a missing FeatureSet into false.
         */
        @JvmStatic fun featureStationBasedMap(): Boolean = features()?.stationBasedMap == true
        @JvmStatic fun featureStationBasedMapShowsParkings(): Boolean = features()?.stationBasedMapShowsParkings == true
        @JvmStatic fun featureStationBasedMapShowsVehicles(): Boolean = features()?.stationBasedMapShowsVehicles == true
        @JvmStatic fun featurePrivateBookings(): Boolean = features()?.privateBookings == true
        @JvmStatic fun featureCommercialBookings(): Boolean = features()?.commercialBookings == true
        @JvmStatic fun featureCostCenters(): Boolean = features()?.costCenters == true
        @JvmStatic fun featureCustomerReference(): Boolean = features()?.customerReference == true
        @JvmStatic fun featureEnablePinSecurity(): Boolean = features()?.enablePinSecurity == true
        @JvmStatic fun featureAdvertiseDamageAssessment(): Boolean = features()?.advertiseDamageAssessment == true
        @JvmStatic fun featureCarpooling(): Boolean = features()?.carpooling == true
        @JvmStatic fun featureFamilySharing(): Boolean = features()?.familySharing == true
        @JvmStatic fun featureDigitalLicenseCheck(): Boolean = features()?.digitalLicenseCheck == true
        @JvmStatic fun featureDriversLogs(): Boolean = features()?.driversLogs == true
        @JvmStatic fun featureQrCodeVehicleSearch(): Boolean = features()?.qrCodeVehicleSearch == true
        @JvmStatic fun featureRequiresClientProximityForRemoteUnlock(): Boolean =
            features()?.requiresClientProximityForRemoteUnlock == true

        /** Private bookings are on and business bookings are off. */
        @JvmStatic fun onlyPrivateBookingsPossible(): Boolean = featurePrivateBookings() && !featureCommercialBookings()

        /** Private when only private bookings are possible, or when both are and the team defaults to private. */
        @JvmStatic
        fun isDefaultModePrivate(): Boolean {
            // Worked cases: private on and commercial off gives true. Commercial on and private
            // off gives false whatever the default mode. With both on, the result is true only
            // when defaultBookingMode is PRIVATE. With both off, it is false.
            if (!featureCommercialBookings()) return featurePrivateBookings()
            return featurePrivateBookings() && features()?.defaultBookingMode == EnumDefaultBookingMode.PRIVATE
        }

        /**
         * Enrollment counts only while carpooling is enabled for the team, so carpoolingEnrolled
         * alone gives false.
         */
        @JvmStatic fun isUserEnrolledForCarpooling(): Boolean = featureCarpooling() && features()?.carpoolingEnrolled == true
        @JvmStatic fun getCarpoolingAddress(): String? = features()?.carpoolingAddress
        /**
         * Empty or whitespace-only text becomes null here and in the three getters below, so
         * callers need only a null check before showing it.
         */
        @JvmStatic fun getManualLicenseValidationInfo(): String? = features()?.manualLicenseValidationInfo?.takeIf { it.isNotBlank() }
        @JvmStatic fun getNewsletterConsentText(): String? = features()?.newsletterConsentText?.takeIf { it.isNotBlank() }
        @JvmStatic fun getInvoicesUrl(): String? = features()?.invoicesUrl?.takeIf { it.isNotBlank() }
        @JvmStatic fun getSubscriptionsManagementUrl(): String? = features()?.subscriptionsManagementUrl?.takeIf { it.isNotBlank() }

        /**
         * Makes the team with the given id the selected team. The selected team is kept as it is
         * unless forceReload; otherwise the team is loaded, with the screen's progress shown when
         * showProgress.
         */
        @JvmStatic
        @JvmOverloads
        fun changeSelectedTeam(context: Context?, teamId: Int?, listener: TeamChangeListener,
                               forceReload: Boolean = false, showProgress: Boolean = false) {
            // Missing context or id fails at once and synchronously, before any progress is shown
            // or any request is made.
            if (context == null || teamId == null) {
                listener.teamChangeFailed()
                return
            }
            val selectedTeam = Api.getInstance().selectedTeam
            // The same id without forceReload hands back the stored team with no network call, and
            // the listener is called synchronously.
            if (!forceReload && selectedTeam != null && selectedTeam.id == teamId) {
                listener.teamChanged(selectedTeam)
                return
            }
            // Progress is shown only when the context is a BaseActivity. Any other context skips
            // it without error.
            val progressActivity = if (showProgress) context as? BaseActivity else null
            progressActivity?.showGlobalProgress()
            // The request and setSelectedTeam receive the application context. The activity is
            // referenced only through progressActivity.
            val appContext = context.applicationContext
            Api.getInstance().getTeam(appContext, teamId.toString(), object : Callback<Team>() {
                override fun success(team: Team) {
                    // The team is stored before the listener is told, so the listener and the
                    // feature getters already see the new team.
                    Api.getInstance().setSelectedTeam(appContext, team)
                    listener.teamChanged(team)
                }

                override fun failure(error: Error, errorObject: JSONObject?) {
                    listener.teamChangeFailed()
                }

                override fun finished() {
                    // progressActivity is null when showProgress was false or the context was not
                    // a BaseActivity, and this call then does nothing.
                    progressActivity?.dismissGlobalProgress()
                }
            })
        }

        /** Loads the selected team again from the backend, so its features and settings are fresh. */
        @JvmStatic
        fun reloadSelectedTeam(context: Context?, callback: (Boolean) -> Unit) {
            // Without a selected team there is nothing to reload, so the callback gets false at
            // once.
            val teamId = Api.getInstance().selectedTeam?.id
            if (context == null || teamId == null) {
                callback(false)
                return
            }
            val appContext = context.applicationContext
            // Unlike changeSelectedTeam, this shows no progress and always requests, even for the
            // same id.
            Api.getInstance().getTeam(appContext, teamId.toString(), object : Callback<Team>() {
                override fun success(team: Team) {
                    // The fresh copy replaces the selected team before true is reported.
                    Api.getInstance().setSelectedTeam(appContext, team)
                    callback(true)
                }

                override fun failure(error: Error, errorObject: JSONObject?) {
                    callback(false)
                }
            })
        }

        @JvmStatic
        fun setFriendsReferralScreenShown(context: Context?) {
            // Returns quietly when no team is selected. For example, team 42 stores the key "42"
            // with the value true.
            val teamId = Api.getInstance().selectedTeam?.id ?: return
            context?.getSharedPreferences(PREFERENCES_FRIENDS_REFERRAL_SHOWN, Context.MODE_PRIVATE)?.edit()
                ?.putBoolean(teamId.toString(), true)?.apply()
        }

        @JvmStatic
        fun getOfflineTeams(context: Context?): TeamsResponse? {
            // Reads the JSON written by setOfflineTeams. The value is null when nothing is stored
            // or the context is null, and it is passed as is to TeamsResponse.fromJSON.
            val json = context?.getSharedPreferences(PREFERENCES_OFFLINE_TEAMS, Context.MODE_PRIVATE)
                ?.getString(PREFERENCES_OFFLINE_TEAMS, null)
            return TeamsResponse.fromJSON(json)
        }

        @JvmStatic
        fun setOfflineTeams(context: Context?, teamsResponse: TeamsResponse?) {
            // A null teamsResponse writes null, which SharedPreferences treats as removing the
            // key.
            context?.getSharedPreferences(PREFERENCES_OFFLINE_TEAMS, Context.MODE_PRIVATE)?.edit()
                ?.putString(PREFERENCES_OFFLINE_TEAMS, teamsResponse?.toJSON())?.apply()
        }

        @JvmStatic
        fun clearOfflineTeams(context: Context?) {
            // Clears the whole offline-teams file. Since the file holds only the one key, this
            // drops the cache.
            context?.getSharedPreferences(PREFERENCES_OFFLINE_TEAMS, Context.MODE_PRIVATE)?.edit()?.clear()?.apply()
        }
    }
}

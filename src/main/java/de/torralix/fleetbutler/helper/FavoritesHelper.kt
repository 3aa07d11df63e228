/*
 * Keeps favorite stations per team in a private shared-preferences file, one string set of station
 * ids stored under the team id as key. Add and remove read the current set through
 * getFavoriteStations, build a new set and write it back with apply, so writes are asynchronous,
 * though later reads in the same process already see them.
 */
package de.torralix.fleetbutler.helper

import android.content.Context
import kotlin.jvm.JvmStatic

class FavoritesHelper {

    companion object {

        /**
         * Name of the preferences file that holds the sets of all teams.
         */
        private const val PREFERENCES_FAVORITES = "PREFERENCES_FAVORITES"

        /**
         * Adds a station to the favorites list stored in the shared preferences.
         */
        @JvmStatic
        fun addFavoriteStation(context: Context?, teamId: Int, stationId: Int) {
            if (context == null) {
                return
            }
            val preferences = context.getSharedPreferences(PREFERENCES_FAVORITES, Context.MODE_PRIVATE)
            val editor = preferences.edit()
            // plus returns a new set, so the instance handed out by the preferences is not
            // modified; adding an id already present leaves the set unchanged, and a team with no
            // stored set starts with just this id.
            val stationIds =
                getFavoriteStations(context, teamId)?.plus(stationId.toString()) ?: setOf(stationId.toString())
            editor.putStringSet(teamId.toString(), stationIds)
            editor.apply()
        }

        /**
         * Removes a station from the favorites list stored in the shared preferences.
         */
        @JvmStatic
        fun removeFavoriteStation(context: Context?, teamId: Int, stationId: Int) {
            if (context == null) {
                return
            }
            val preferences = context.getSharedPreferences(PREFERENCES_FAVORITES, Context.MODE_PRIVATE)
            val editor = preferences.edit()
            // When the team has no stored set, nothing is written; removing an id that is not
            // there rewrites the same contents.
            val stationIds = getFavoriteStations(context, teamId)?.minus(stationId.toString())
            if (stationIds != null) {
                editor.putStringSet(teamId.toString(), stationIds)
                editor.apply()
            }
        }

        @JvmStatic
        fun clearAllFavoriteStations(context: Context?) {
            if (context == null) {
                return
            }
            val preferences = context.getSharedPreferences(PREFERENCES_FAVORITES, Context.MODE_PRIVATE)
            // Drops the favorites of every team, not just one.
            preferences.edit().clear().apply()
        }

        /**
         * Gets the list of selected favorites for a team.
         */
        @JvmStatic
        fun getFavoriteStations(context: Context?, teamId: Int?): Set<String>? {
            if (context == null) {
                return null
            }
            // A null team id yields null, the same as a team with no saved favorites.
            return teamId?.let {
                context.getSharedPreferences(PREFERENCES_FAVORITES, Context.MODE_PRIVATE)
                    .getStringSet(teamId.toString(), null)
            }
        }

        /**
         * Tells whether a station is selected as favorite or not.
         */
        @JvmStatic
        fun isStationSelectedAsFavorite(context: Context?, teamId: Int, stationId: Int): Boolean {
            if (context == null) {
                return false
            }
            val favoriteStations = getFavoriteStations(context, teamId)
            return favoriteStations != null && favoriteStations.contains(stationId.toString())
        }
    }
}

/*
 * Stores damage protocols as JSON strings in private shared preferences, keyed by the car id as
 * text. setOfflineDamageProtocolFromRemote fetches a booking's protocol from the Api and writes it
 * under that booking's car, so the read method returns what was last loaded. Clearing removes
 * every car's entry at once.
 */
package de.torralix.fleetbutler.helper

import android.content.Context
import de.torralix.fleetbutler_sdk.Api
import de.torralix.fleetbutler_sdk.Callback
import de.torralix.fleetbutler_sdk.models.Booking
import de.torralix.fleetbutler_sdk.models.DamageProtocol

/** Keeps the damage protocol of each car offline, so it can be shown without a connection. */
class DamageHelper {

    companion object {

        private const val PREFERENCES_OFFLINE_DAMAGE_PROTOCOLS = "PREFERENCES_OFFLINE_DAMAGE_PROTOCOLS"

        @JvmStatic
        fun getOfflineRemoteDamageProtocol(context: Context?, carId: Int?): DamageProtocol? {
            // A missing context or car id returns null before anything is read; for a car with
            // nothing stored, a null string is passed to fromJSON.
            if (context == null || carId == null) return null
            val json = context.getSharedPreferences(PREFERENCES_OFFLINE_DAMAGE_PROTOCOLS, Context.MODE_PRIVATE)
                .getString(carId.toString(), null)
            return DamageProtocol.fromJSON(json)
        }

        @JvmStatic
        fun updateOfflineRemoteDamageProtocol(context: Context?, carId: Int?, damageProtocol: DamageProtocol?) {
            if (context == null || carId == null) return
            val editor = context.getSharedPreferences(PREFERENCES_OFFLINE_DAMAGE_PROTOCOLS, Context.MODE_PRIVATE).edit()
            // A null protocol removes the car's entry, so a later read finds nothing stored.
            if (damageProtocol == null) editor.remove(carId.toString()) else editor.putString(carId.toString(), damageProtocol.toJSON())
            editor.apply()
        }

        /** Loads the damage protocol of a booking's car and keeps it offline. */
        @JvmStatic
        fun setOfflineDamageProtocolFromRemote(context: Context?, booking: Booking?) {
            // The booking id selects what to fetch and the car id selects where to store it, so
            // both are required; the application context is kept so the callback holds no
            // activity.
            val bookingId = booking?.id ?: return
            val carId = booking.car?.id ?: return
            val appContext = context?.applicationContext ?: return
            Api.getInstance().getDamageProtocol(appContext, bookingId, object : Callback<DamageProtocol>() {
                // Only a successful answer is written here; on failure this code stores nothing,
                // so the protocol loaded last stays.
                override fun success(response: DamageProtocol) {
                    updateOfflineRemoteDamageProtocol(appContext, carId, response)
                }
            })
        }

        @JvmStatic
        fun clearOfflineRemoteDamageProtocol(context: Context?) {
            // Clears every car's entry, not just one.
            context?.getSharedPreferences(PREFERENCES_OFFLINE_DAMAGE_PROTOCOLS, Context.MODE_PRIVATE)?.edit()?.clear()?.apply()
        }
    }
}

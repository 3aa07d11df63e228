/*
 * Uses two private preference files. One maps a booking id to the last DamagesResponse JSON loaded
 * from the backend. The other maps a booking id to a JSON array of damages recorded on the device.
 * Local damages are appended one at a time and leave only when the whole file is cleared; each
 * entry holds the form fields and the photo's path, not the photo itself.
 */
package de.torralix.fleetbutler.helper

import android.content.Context
import de.torralix.fleetbutler_sdk.Api
import de.torralix.fleetbutler_sdk.Callback
import de.torralix.fleetbutler_sdk.models.Booking
import de.torralix.fleetbutler_sdk.models.DamagesResponse
import org.json.JSONArray
import org.json.JSONObject
import java.io.File

/**
 * Offline damages of the older damage screens: the damages of a booking as loaded from the
 * backend, and damages reported without a connection, kept until they can be sent.
 */
class DeprecatedDamageHelper {

    companion object {

        private const val PREFERENCES_OFFLINE_REMOTE_DAMAGES = "PREFERENCES_OFFLINE_REMOTE_DAMAGES"
        private const val PREFERENCES_LOCAL_DAMAGES = "PREFERENCES_LOCAL_DAMAGES"

        @JvmStatic
        fun setOfflineDamagesFromRemote(context: Context?, booking: Booking?) {
            // Without a booking id or a context, no request is made; the application context is
            // captured for the asynchronous callback.
            val bookingId = booking?.id ?: return
            val appContext = context?.applicationContext ?: return
            Api.getInstance().getDamagesForBooking(appContext, bookingId.toString(), object : Callback<DamagesResponse>() {
                // Each successful load replaces the response stored for that booking; failures
                // store nothing here.
                override fun success(response: DamagesResponse) {
                    appContext.getSharedPreferences(PREFERENCES_OFFLINE_REMOTE_DAMAGES, Context.MODE_PRIVATE).edit()
                        .putString(bookingId.toString(), response.toJSON()).apply()
                }
            })
        }

        /** Stores a damage reported offline, with its photo, under its booking. */
        @JvmStatic
        fun addLocalDamage(context: Context?, params: Api.ParamsForCreateDamagesForBookingBuilder?, photo: File?, booking: Booking?) {
            val bookingId = booking?.id ?: return
            if (context == null || params == null) return
            // org.json drops a key whose value is null, so unset fields are missing from the
            // stored entry; reported_at is written with the offset of its own Calendar.
            val damage = JSONObject()
                .put("title", params.title)
                .put("description", params.description)
                .put("kind", params.kind?.toString())
                .put("location", params.location?.toString())
                .put("location_id", params.locationId)
                .put("reported_at", params.reportedAt?.let { CalendarHelper.getISO8601String(it) })
                .put("photo", photo?.absolutePath)
            val preferences = context.getSharedPreferences(PREFERENCES_LOCAL_DAMAGES, Context.MODE_PRIVATE)
            // Read, append, write back: a booking with nothing stored starts from an empty array,
            // earlier damages are kept and the new one goes last.
            val damages = JSONArray(preferences.getString(bookingId.toString(), "[]"))
            damages.put(damage)
            // apply saves in the background, so the call returns before the write reaches disk.
            preferences.edit().putString(bookingId.toString(), damages.toString()).apply()
        }

        @JvmStatic
        fun clearOfflineRemoteDamages(context: Context?) {
            context?.getSharedPreferences(PREFERENCES_OFFLINE_REMOTE_DAMAGES, Context.MODE_PRIVATE)?.edit()?.clear()?.apply()
        }

        @JvmStatic
        fun clearLocalDamages(context: Context?) {
            // Removes only the stored entries; photo files named by their paths are not deleted
            // here.
            context?.getSharedPreferences(PREFERENCES_LOCAL_DAMAGES, Context.MODE_PRIVATE)?.edit()?.clear()?.apply()
        }
    }
}

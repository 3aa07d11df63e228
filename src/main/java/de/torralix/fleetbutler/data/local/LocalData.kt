/*
 * Injected wrapper that forwards each call to BookingHelper or DamageHelper with the held context.
 * Callers can then work with offline bookings and damage protocols without a Context of their own.
 */
package de.torralix.fleetbutler.data.local

import android.content.Context

import de.torralix.fleetbutler.data.remote.RemoteResource
import de.torralix.fleetbutler.helper.BookingHelper
import de.torralix.fleetbutler.helper.DamageHelper
import de.torralix.fleetbutler_sdk.models.Booking
import de.torralix.fleetbutler_sdk.models.DamageProtocol

import javax.inject.Inject

/**
 * The offline store of bookings and damage protocols, kept by BookingHelper and DamageHelper.
 */
class LocalData @Inject constructor(val context: Context) {

    fun updateOfflineBooking(booking: Booking) {
        BookingHelper.updateOfflineBooking(context, booking)
    }

    fun removeIsFinishingBookingState(bookingId: Int?) {
        BookingHelper.removeIsFinishingBookingState(context, bookingId)
    }

    /**
     * The protocol last stored for the car, or null when none is stored.
     */
    fun getDamageProtocol(carId: Int): RemoteResource<DamageProtocol>? {
        // A stored protocol is wrapped as Success, so a caller can treat it like a remote answer;
        // no Failure is ever built here.
        return DamageHelper.getOfflineRemoteDamageProtocol(context, carId)?.let { RemoteResource.Success(it) }
    }

    fun updateOfflineDamageProtocol(carId: Int, damageProtocol: DamageProtocol) {
        DamageHelper.updateOfflineRemoteDamageProtocol(context, carId, damageProtocol)
    }
}

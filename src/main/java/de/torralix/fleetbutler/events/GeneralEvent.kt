/*
 * Sealed events for screens that track a booking's data load (in progress, finished, or failed
 * with a wrapped remote error), an updated booking, and a damage protocol request moving from
 * loading to a protocol or a plain error message.
 */
package de.torralix.fleetbutler.events

import de.torralix.fleetbutler.models.RemoteErrorWrapper
import de.torralix.fleetbutler_sdk.models.Booking
import de.torralix.fleetbutler_sdk.models.DamageProtocol

sealed class GeneralEvent {

    data class LoadingDataError(
        val booking: Booking,
        val remoteErrorWrapper: RemoteErrorWrapper
    ) : GeneralEvent()

    data class LoadingDataFinished(
        val booking: Booking
    ) : GeneralEvent()

    data class LoadingDataInProgress(
        val booking: Booking
    ) : GeneralEvent()

    data class BookingUpdated(val booking: Booking) : GeneralEvent()

    /**
     * Carries no data, so one shared instance serves every loading signal.
     */
    object DamageProtocolLoading : GeneralEvent()

    data class DamageProtocolSuccess(val damageProtocol: DamageProtocol) : GeneralEvent()

    data class DamageProtocolError(val message: String) : GeneralEvent()
}

/*
 * Posts a loading event for the booking, then loads its car's damage protocol and hands the
 * results to ReportDamageCollector.
 */
package de.torralix.fleetbutler.viewmodels

import de.torralix.fleetbutler.events.Event
import de.torralix.fleetbutler.events.GeneralEvent
import de.torralix.fleetbutler_sdk.models.Booking
import kotlinx.coroutines.CoroutineScope

internal suspend fun BookingViewModel.reportDamage(
    scope: CoroutineScope,
    booking: Booking
) {
    // A booking or car without an id ends the call before any event is posted.
    val bookingId = booking.id ?: return
    val carId = booking.car?.id ?: return

    generalEventsPrivate.postValue(Event(GeneralEvent.LoadingDataInProgress(booking)))

    dataRepository
        .getDamageProtocol(
            bookingId, carId
        ).collect(ReportDamageCollector(scope, this, booking))
}

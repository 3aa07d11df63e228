/*
 * Requests the booking's car for the same time window in the opposite privacy mode and passes the
 * results to SwitchBookingModeCollector, after posting a loading event.
 */
package de.torralix.fleetbutler.viewmodels

import de.torralix.fleetbutler.events.Event
import de.torralix.fleetbutler.events.GeneralEvent
import de.torralix.fleetbutler_sdk.Api
import de.torralix.fleetbutler_sdk.models.Booking
import kotlinx.coroutines.CoroutineScope

internal suspend fun BookingViewModel.switchBookingMode(
    scope: CoroutineScope,
    booking: Booking
) {
    // A missing car or car id ends the call before the loading event is posted.
    val car = booking.car ?: return
    val carId = car.id ?: return
    generalEventsPrivate.postValue(Event(GeneralEvent.LoadingDataInProgress(booking)))
    val paramsBuilder = Api.ParamsForGetCarBuilder()
    paramsBuilder.setFrom(booking.from)
    paramsBuilder.setUntil(booking.until)
    paramsBuilder.setIncludeUnavailableCars(true)
    // if mode is currently private, we want to check the public mode in the background
    paramsBuilder.setIsPrivate(!(booking.isPrivate ?: false))

    // collect suspends this function until the flow completes.
    dataRepository
        .getCar(carId, paramsBuilder)
        .collect(SwitchBookingModeCollector(scope, this, booking))
}

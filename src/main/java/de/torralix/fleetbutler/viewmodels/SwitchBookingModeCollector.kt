/*
 * Turns the result of fetching the car as seen in the other booking mode into events on
 * BookingViewModel for one booking. Loading emissions change nothing. A car ends the loading and
 * asks for the switch confirmation, while a missing car or a failure reports a loading error with
 * whatever details exist. The collector writes to the view model's generalEventsPrivate and
 * eventsPrivate itself, so those fields must stay reachable from this module.
 */
package de.torralix.fleetbutler.viewmodels

import de.torralix.fleetbutler.data.remote.RemoteResource
import de.torralix.fleetbutler.events.BookingRowsEvent
import de.torralix.fleetbutler.events.Event
import de.torralix.fleetbutler.events.GeneralEvent
import de.torralix.fleetbutler.models.RemoteErrorWrapper
import de.torralix.fleetbutler_sdk.models.Booking
import de.torralix.fleetbutler_sdk.models.Car
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.isActive

/**
 * Ends the loading that switchBookingMode started and, with the car as seen in the other booking
 * mode, asks the screen to confirm the switch.
 */
internal class SwitchBookingModeCollector(
    private val scope: CoroutineScope,
    private val viewModel: BookingViewModel,
    private val booking: Booking
) : FlowCollector<RemoteResource<Car?>> {

    override suspend fun emit(value: RemoteResource<Car?>) {
        // Results arriving after the view model's scope ended are dropped.
        if (!scope.isActive) return
        when (value) {
            is RemoteResource.Loading -> {}
            is RemoteResource.Success -> {
                val car = value.data
                if (car == null) {
                    // Without a car there is nothing to confirm, so this case is reported like a
                    // failure with empty error details.
                    viewModel.generalEventsPrivate.postValue(Event(GeneralEvent.LoadingDataError(booking, RemoteErrorWrapper(null, null))))
                } else {
                    viewModel.generalEventsPrivate.postValue(Event(GeneralEvent.LoadingDataFinished(booking)))
                    viewModel.eventsPrivate.postValue(Event(BookingRowsEvent.SwitchBookingMode(booking, car)))
                }
            }
            is RemoteResource.Failure -> viewModel.generalEventsPrivate.postValue(Event(GeneralEvent.LoadingDataError(booking, value.errorWrapper)))
        }
    }
}

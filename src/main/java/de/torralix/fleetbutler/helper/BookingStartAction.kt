/*
 * Top-level function that Java reaches as BookingStartAction.launchStartBooking. It fills the
 * open-car parameters from whatever client data is known and collects the repository's start
 * result in the given scope. Only the final outcome becomes an event. postValue is used, so the
 * collecting coroutine may run on any thread.
 */
@file:JvmName("BookingStartAction")

package de.torralix.fleetbutler.helper

import androidx.lifecycle.MutableLiveData
import de.torralix.fleetbutler.data.DataRepository
import de.torralix.fleetbutler.data.remote.RemoteResource
import de.torralix.fleetbutler.events.BookingRowsEvent
import de.torralix.fleetbutler.events.Event
import de.torralix.fleetbutler_sdk.Api
import de.torralix.fleetbutler_sdk.models.Booking
import de.torralix.fleetbutler_sdk.models.EnumNearVehicleState
import de.torralix.fleetbutler_sdk.models.Location
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Starts (opens) a booking on the backend with where the user is, how near the vehicle and the
 * mileage read, then posts BookingStarted with the started booking or BookingStartFailed.
 */
fun launchStartBooking(
    clientLocation: Location?,
    nearVehicleState: EnumNearVehicleState?,
    currentMileage: Float?,
    scope: CoroutineScope,
    booking: Booking,
    bookingId: Int,
    events: MutableLiveData<Event<BookingRowsEvent>>,
    dataRepository: DataRepository
) {
    val params = Api.ParamsForOpenCarBuilder()
    // Missing values are left out of the request instead of being sent as null: without a
    // location, neither latitude nor longitude is set.
    clientLocation?.let {
        params.setClientLat(it.lat)
        params.setClientLng(it.lng)
    }
    currentMileage?.let { params.setClientMileage(it) }
    nearVehicleState?.let { params.setClientNearVehicle(it) }
    // The coroutine lives as long as scope; if the scope is cancelled first, collection stops and
    // no event is posted.
    scope.launch {
        // A success with null data falls back to the booking passed in, so BookingStarted always
        // carries a booking; Loading emissions are ignored.
        dataRepository.startBooking(bookingId, params).collect { result ->
            when (result) {
                is RemoteResource.Success -> events.postValue(Event(BookingRowsEvent.BookingStarted(result.data ?: booking)))
                is RemoteResource.Failure -> events.postValue(Event(BookingRowsEvent.BookingStartFailed(booking, result.errorWrapper)))
                is RemoteResource.Loading -> Unit
            }
        }
    }
}

/*
 * Turns each result of the damage protocol lookup for one booking into events on
 * BookingViewModel's LiveData. Loading emissions are ignored. A success that carries a protocol
 * posts a finished event and then the show event, while a success without a protocol and a failure
 * both post a loading error. The collector writes straight into the view model's
 * generalEventsPrivate and eventsPrivate, so both fields must stay reachable from this module.
 */
package de.torralix.fleetbutler.viewmodels

import de.torralix.fleetbutler.data.remote.RemoteResource
import de.torralix.fleetbutler.events.BookingRowsEvent
import de.torralix.fleetbutler.events.Event
import de.torralix.fleetbutler.events.GeneralEvent
import de.torralix.fleetbutler.models.RemoteErrorWrapper
import de.torralix.fleetbutler_sdk.models.Booking
import de.torralix.fleetbutler_sdk.models.DamageProtocol
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.isActive

/**
 * Ends the loading that reportDamage started and, with a damage protocol, asks the screen to show
 * the damage report for the booking.
 */
internal class ReportDamageCollector(
    private val scope: CoroutineScope,
    private val viewModel: BookingViewModel,
    private val booking: Booking
) : FlowCollector<RemoteResource<DamageProtocol?>> {

    override suspend fun emit(value: RemoteResource<DamageProtocol?>) {
        // Results arriving after the view model's scope ended are dropped.
        if (!scope.isActive) return
        when (value) {
            is RemoteResource.Loading -> {}
            is RemoteResource.Success -> {
                val damageProtocol = value.data
                if (damageProtocol == null) {
                    // A missing protocol counts as an error, and the empty error wrapper carries
                    // no details about it.
                    viewModel.generalEventsPrivate.postValue(Event(GeneralEvent.LoadingDataError(booking, RemoteErrorWrapper(null, null))))
                } else {
                    // Loading is ended before the report is shown, and both posts reach the main
                    // thread in this order.
                    viewModel.generalEventsPrivate.postValue(Event(GeneralEvent.LoadingDataFinished(booking)))
                    viewModel.eventsPrivate.postValue(Event(BookingRowsEvent.ShowReportDamage(booking, damageProtocol)))
                }
            }
            is RemoteResource.Failure -> viewModel.generalEventsPrivate.postValue(Event(GeneralEvent.LoadingDataError(booking, value.errorWrapper)))
        }
    }
}

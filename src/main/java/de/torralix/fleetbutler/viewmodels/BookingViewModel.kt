/*
 * Holds one booking for a booking details screen and turns it into an ordered list of row view
 * models that the screen renders. A booking first arrives through initIntentData; getBooking,
 * updateBookingTime and cancelBooking then collect repository flows and pass each successful
 * result to updateInternalBooking, which rebuilds every row and republishes the booking. Car-state
 * pushes go through updateCarStateDependantRows, which patches the stored booking in place and,
 * when it can, updates only the fuel and distance rows and publishes them separately. Row clicks
 * never act directly: they post one-shot Event objects on events or generalEvents for the screen
 * to handle. Each row rebuild also refreshes bookingLocationState and bookingActionState, so those
 * two fields reflect the most recently built booking.
 */
package de.torralix.fleetbutler.viewmodels

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.activities.FAQOverviewActivity
import de.torralix.fleetbutler.data.DataRepository
import de.torralix.fleetbutler.data.ResourceProvider
import de.torralix.fleetbutler.data.remote.RemoteResource
import de.torralix.fleetbutler.events.BookingRowsEvent
import de.torralix.fleetbutler.events.Event
import de.torralix.fleetbutler.events.GeneralEvent
import de.torralix.fleetbutler.helper.BookingHelper
import de.torralix.fleetbutler.helper.CarHelper
import de.torralix.fleetbutler.helper.PrintHelper
import de.torralix.fleetbutler.helper.TeamHelper
import de.torralix.fleetbutler.models.RemoteErrorWrapper
import de.torralix.fleetbutler.viewmodels.bookingitemviewmodels.DateTimeRangeViewModel
import de.torralix.fleetbutler.viewmodels.bookingitemviewmodels.DrivenDistanceStateVehicleDataViewModel
import de.torralix.fleetbutler.viewmodels.bookingitemviewmodels.FuelStateVehicleDataActionViewModel
import de.torralix.fleetbutler.viewmodels.bookingitemviewmodels.HeaderViewModel
import de.torralix.fleetbutler.viewmodels.bookingitemviewmodels.MessageViewModel
import de.torralix.fleetbutler.viewmodels.bookingitemviewmodels.PricingSlotViewModel
import de.torralix.fleetbutler.viewmodels.bookingitemviewmodels.VehicleDataActionViewModel
import de.torralix.fleetbutler.viewmodels.bookingitemviewmodels.VehicleDataViewModel
import de.torralix.fleetbutler.viewmodels.bookingitemviewmodels.VehicleFeaturesHighlightsViewModel
import de.torralix.fleetbutler.viewmodels.genericitemviewmodels.BoldActionRowViewModel
import de.torralix.fleetbutler.viewmodels.genericitemviewmodels.DetailedTextViewModel
import de.torralix.fleetbutler.viewmodels.genericitemviewmodels.EllipsizedTextViewModel
import de.torralix.fleetbutler.viewmodels.genericitemviewmodels.ExtensiveOptionSwitchViewModel
import de.torralix.fleetbutler.viewmodels.genericitemviewmodels.LongTextViewModel
import de.torralix.fleetbutler.viewmodels.genericitemviewmodels.SimpleActionViewModel
import de.torralix.fleetbutler.viewmodels.genericitemviewmodels.SimpleButtonViewModel
import de.torralix.fleetbutler.viewmodels.genericitemviewmodels.SimpleTextViewModel
import de.torralix.fleetbutler.viewmodels.genericitemviewmodels.SpaceViewModel
import de.torralix.fleetbutler_sdk.Api
import de.torralix.fleetbutler_sdk.models.Booking
import de.torralix.fleetbutler_sdk.models.CarState
import de.torralix.fleetbutler_sdk.models.Coupon
import de.torralix.fleetbutler_sdk.models.EnumBookingState
import de.torralix.fleetbutler_sdk.models.EnumInsuranceKind
import de.torralix.fleetbutler_sdk.models.EnumLocationKind
import de.torralix.fleetbutler_sdk.models.EnumNearVehicleState
import de.torralix.fleetbutler_sdk.models.EnumOnOffState
import de.torralix.fleetbutler_sdk.models.EnumRfidSlotKind
import de.torralix.fleetbutler_sdk.models.Location
import de.torralix.fleetbutler_sdk.models.PricingSlot
import java.util.Calendar
import java.util.Locale
import javax.inject.Inject
import kotlin.math.max
import kotlin.math.roundToInt
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch

/**
 * Takes a data repository for all remote calls and a resource provider that supplies every string,
 * drawable, color and formatted value shown in the rows. The class keeps a single booking as its
 * state and derives all rows from it.
 */
class BookingViewModel @Inject constructor(
    internal val dataRepository: DataRepository,
    private val resourceProvider: ResourceProvider
) : ViewModel() {

    /**
     * Each row kind has its own integer id from 0 to 16, and no two kinds share one. A new row
     * kind needs the next free number so that ids stay distinct.
     */
    companion object {
        const val HEADER_ITEM = 0
        const val DATE_TIME_RANGE_ITEM = 1
        const val BOOKING_MESSAGE_ITEM = 2
        const val BOOKING_NOTE_ITEM = 3
        const val BOOKING_ACTION_ITEM = 4
        const val VEHICLE_DATA_ACTION_ITEM = 5
        const val VEHICLE_DATA_ITEM = 6
        const val SIMPLE_ACTION_ITEM = 7
        const val SIMPLE_BUTTON_ITEM = 8
        const val SIMPLE_TEXT_ITEM = 9
        const val EXTENSIVE_OPTION_SWITCH_ITEM = 10
        const val VEHICLE_FEATURES_HIGHLIGHTS_ITEM = 11
        const val VEHICLE_FEATURES_ITEM = 12
        const val DETAILED_TEXT_ITEM = 13
        const val SPACE_ITEM = 14
        const val PRICING_SLOT_ITEM = 15
        const val DESCRIPTION_TEXT_ITEM = 16
    }

    /**
     * Read only by createBookingActionState when it decides whether a finished, expired or
     * cancelled booking offers BOOK_AGAIN. initIntentData sets it before the first row build, so
     * the first action state already accounts for it.
     */
    private var isBookAgainPossible = false

    /**
     * Loading and Failure values built in this class mostly carry the last known booking, so code
     * reading value?.data still finds it. The exception is a flow's own Loading emission: it
     * stores RemoteResource.Loading() with no data, and until Success or Failure replaces it,
     * methods that read bookingPrivate.value?.data get null.
     */
    private val bookingPrivate = MutableLiveData<RemoteResource<Booking>>()
    /**
     * Starts as an empty list so observers get a list before any booking is set. After that it
     * always holds the complete row list produced by createViewData.
     */
    private val viewDataPrivate = MutableLiveData<List<ItemViewModel>>(listOf())
    /**
     * Carries only the fuel and driven-distance row instances that updateCarStateDependantRows
     * updated in place, never the full list. An observer must merge these rows or refresh them; it
     * cannot use the list as a replacement for viewData.
     */
    private val carStateViewDataPrivate = MutableLiveData<List<ItemViewModel>>(listOf())
    /**
     * Row-level requests for the screen, each wrapped in Event. The same LiveData is also passed
     * to BookingHelper.startBookingAction, which receives it together with the repository and
     * resources.
     */
    internal val eventsPrivate = MutableLiveData<Event<BookingRowsEvent>>()
    internal val generalEventsPrivate = MutableLiveData<Event<GeneralEvent>>()

    /**
     * Initialised to construction time, so non-forced refreshes pass the time check almost at
     * once. Only lockRemoteUpdates moves it into the future.
     */
    private var doNotUpdateBookingBefore: Calendar = Calendar.getInstance()

    /**
     * Public and writable, but inside this class it is assigned only at the end of createViewData.
     * It therefore matches the rows most recently built.
     */
    var bookingActionState: EnumBookingActionState = EnumBookingActionState.NO_ACTION
    /**
     * Assigned at the start of createViewData from the same rule that
     * createBookingLocationViewModel uses when it picks the location row.
     */
    var bookingLocationState: EnumBookingLocationState = EnumBookingLocationState.NO_LOCATION

    val bookingData: LiveData<RemoteResource<Booking>>
        get() = bookingPrivate

    val viewData: LiveData<List<ItemViewModel>>
        get() = viewDataPrivate

    val carStateViewData: LiveData<List<ItemViewModel>>
        get() = carStateViewDataPrivate

    val events: LiveData<Event<BookingRowsEvent>>
        get() = eventsPrivate

    val generalEvents: LiveData<Event<GeneralEvent>>
        get() = generalEventsPrivate

    /**
     * Uses setValue, so it must run on the main thread. The rows are stored before the booking, so
     * an observer of bookingData that reads viewData already sees the rows for the new booking.
     */
    fun initIntentData(booking: Booking, isBookAgainPossible: Boolean) {
        this.isBookAgainPossible = isBookAgainPossible
        viewDataPrivate.value = createViewData(booking)
        bookingPrivate.value = RemoteResource.Success(booking)
    }

    /**
     * Uses postValue so that it can be called from a collecting coroutine. The new values arrive
     * on the main thread later, so a read of bookingPrivate.value right after this call still
     * returns the previous value.
     */
    private fun updateInternalBooking(booking: Booking) {
        viewDataPrivate.postValue(createViewData(booking))
        bookingPrivate.postValue(RemoteResource.Success(booking))
    }

    /**
     * carState is the complete new car state and is copied into the booking. changedCarState is
     * used only for its update timestamp.
     */
    fun updateCarStateDependantRows(carState: CarState, changedCarState: CarState) {
        // Without a timestamp on the changed fields, nothing is updated: not the booking, not the
        // location, not the rows.
        changedCarState.updatedAt ?: return
        // Without a stored booking the pushed state is dropped. Nothing is buffered to apply
        // later.
        if (bookingPrivate.value != null && bookingPrivate.value?.data != null) {
            // The stored Booking object is mutated directly rather than replaced. Row click
            // listeners that captured this same instance therefore see the new car state and
            // location as well.
            val booking = bookingPrivate.value!!.data!!
            val fuelOld = booking.carState?.fuel
            val fuelNew = carState.fuel
            val mileageOld = booking.carState?.mileage
            val mileageNew = carState.mileage
            // The booking's car state is rebuilt by serialising carState to JSON and parsing it
            // back.
            booking.carState = CarState.fromJSON(carState.toJSON())
            // The timestamp comes from changedCarState, not from carState. A maintainer swapping the
            // two would change which update time the rows report.
            booking.carState?.updatedAt = changedCarState.updatedAt
            // The car location changes only when both coordinates are present and both differ from
            // the stored ones. For example, stored 52.5/13.4 with a push of 52.5/13.5 leaves the
            // location as it is, because the latitude matches.
            val latStorage = carState.location?.lat
            val lngStorage = carState.location?.lng
            if (latStorage != null && latStorage != booking.car?.location?.lat && lngStorage != null && lngStorage != booking.car?.location?.lng) {
                booking.car?.location?.lat = latStorage
                booking.car?.location?.lng = lngStorage
            }
            // setValue requires the main thread. The booking is republished even when neither fuel
            // nor mileage changed, for example after a location-only update.
            bookingPrivate.value = RemoteResource.Success(booking)

            // Rows are touched only when fuel or mileage changed. A push that only moves the car
            // updates the booking but leaves every row as it is.
            if (fuelOld != fuelNew || mileageOld != mileageNew) {
                val updateList = mutableListOf<ItemViewModel>()

                // Looks up the fuel row in the current list so it can be updated in place instead
                // of rebuilding all rows.
                val oldFuelViewModel =
                    viewDataPrivate.value?.filterIsInstance<FuelStateVehicleDataActionViewModel>()?.firstOrNull()

                // With no fuel row on screen there is nothing to patch, so the whole list is
                // rebuilt and the method returns. In that case the distance row is not inspected
                // and carStateViewData is not posted.
                if (oldFuelViewModel == null) {
                    viewDataPrivate.value = createViewData(booking)
                    return
                } else {
                    // Passing the existing row makes createFuelInfoViewModel update that instance
                    // and return it. The result is null if the booking is no longer active or the
                    // car has no fuel value, and then nothing is added for fuel.
                    val newFuelViewModel = createFuelInfoViewModel(
                        booking,
                        oldFuelViewModel
                    )
                    if (newFuelViewModel != null) {
                        updateList.add(newFuelViewModel)
                    }
                }

                // The driven-distance row gets the same patch-or-rebuild treatment as the fuel
                // row.
                val oldDrivenDistanceViewModel =
                    viewDataPrivate.value?.filterIsInstance<DrivenDistanceStateVehicleDataViewModel>()
                        ?.firstOrNull()

                // Reaching this rebuild means the fuel row was already updated in place. Replacing
                // the whole list is still consistent, because createViewData derives every row
                // from the same updated booking.
                if (oldDrivenDistanceViewModel == null) {
                    viewDataPrivate.value = createViewData(booking)
                    return
                } else {
                    // Returns the same instance with new text, or null when the booking is neither
                    // running nor finished, has no mileage, or the mileage formatter gives null.
                    val newDrivenDistanceViewModel = createBookingDistanceDrivenViewModel(
                        booking,
                        oldDrivenDistanceViewModel
                    )
                    if (newDrivenDistanceViewModel != null) {
                        updateList.add(newDrivenDistanceViewModel)
                    }
                }

                // The posted list can hold zero, one or two rows, depending on which creators
                // returned a row.
                carStateViewDataPrivate.postValue(updateList)
            }
        }
    }

    /**
     * force skips the one-minute lock set by lockRemoteUpdates. Only a forced refresh announces
     * its result on generalEvents.
     */
    fun getBooking(force: Boolean = false) {
        val data = bookingPrivate.value?.data
        // Example: after lockRemoteUpdates at 10:00:00, a non-forced call at 10:00:30 ends here
        // with a Failure unless the booking is a class vehicle, while a forced call goes on to the
        // network.
        if (data == null || (!force && !isRemoteUpdateAllowed())) {
            // A throttled call and a call without a booking both report a Failure with an empty
            // error wrapper. The booking data is kept, so the screen still has something to show.
            bookingPrivate.value = RemoteResource.Failure(data, RemoteErrorWrapper(null, null))
            return
        }

        viewModelScope.launch {
            // Keeps the current booking visible while the request starts. A Loading emitted by the
            // flow itself replaces it with a value that has no booking data.
            bookingPrivate.value = RemoteResource.Loading(data)

            // The repository receives the whole stored booking, not just its id.
            val newBooking: Flow<RemoteResource<Booking>> =
                dataRepository.getBooking(data)

            // Collection runs in viewModelScope and stops when the view model is cleared.
            newBooking.collect {
                when (it) {
                    is RemoteResource.Loading ->
                        bookingPrivate.value = RemoteResource.Loading()
                    is RemoteResource.Success -> {
                        // A successful response without a booking is treated as a failure with an
                        // empty error, and it restores the booking captured before the request.
                        if (it.data == null) {
                            bookingPrivate.value = RemoteResource.Failure(data, RemoteErrorWrapper(null, null))
                        } else {
                            // The rows are rebuilt and the booking is republished through
                            // postValue.
                            updateInternalBooking(it.data)
                            // Non-forced refreshes update the screen quietly. Forced ones also
                            // emit BookingUpdated so other parts of the screen can react to the
                            // new booking.
                            if (force) {
                                generalEventsPrivate.postValue(Event(GeneralEvent.BookingUpdated(it.data)))
                            }
                        }
                    }
                    is RemoteResource.Failure -> {
                        // Pairs the booking from before the request with the remote error, so the
                        // screen keeps its data and can still read the error.
                        bookingPrivate.value = RemoteResource.Failure(data, it.errorWrapper)
                    }
                }
            }
        }
    }

    /**
     * A null start or end is ignored without any feedback; nothing is loaded and no event is
     * posted.
     */
    fun updateBookingTime(from: Calendar?, until: Calendar?) {
        from ?: return
        until ?: return

        viewModelScope.launch {
            // The booking and its id are read inside the coroutine. Without either, the update is
            // skipped silently.
            val bookingData = bookingPrivate.value?.data ?: return@launch
            val bookingId = bookingData.id ?: return@launch

            // Marks the booking as loading while keeping its current data.
            bookingPrivate.value = RemoteResource.Loading(bookingPrivate.value?.data)

            // Only the start and end times are sent; the builder sets no other booking fields.
            val paramsBuilder = Api.ParamsForUpdateBookingBuilder().setFrom(from)
                .setUntil(until)
            val updatedBooking = dataRepository.updateBooking(bookingId, paramsBuilder)

            updatedBooking.collect {
                when (it) {
                    is RemoteResource.Loading -> {
                        // Besides the data-less Loading value, the flow's Loading also posts
                        // TimeUpdateLoading so the screen can show progress for this particular
                        // action.
                        bookingPrivate.value = RemoteResource.Loading()
                        eventsPrivate.postValue(Event(BookingRowsEvent.TimeUpdateLoading))
                    }
                    is RemoteResource.Success -> {
                        if (it.data == null) {
                            // A response without a booking is reported both as a Failure on
                            // bookingData and as TimeUpdateError with the generic error message.
                            bookingPrivate.value = RemoteResource.Failure(bookingData, RemoteErrorWrapper(null, null))
                            eventsPrivate.postValue(
                                Event(
                                    BookingRowsEvent.TimeUpdateError(
                                        resourceProvider.defaultErrorMessage()
                                    )
                                )
                            )
                        } else {
                            // Rows and booking are posted first and the success event second, each
                            // through postValue, in that order.
                            updateInternalBooking(it.data)
                            eventsPrivate.postValue(Event(BookingRowsEvent.TimeUpdateSuccess(it.data)))
                        }
                    }
                    is RemoteResource.Failure -> {
                        // The remote error is stored on bookingData, but the event shows the
                        // generic message, not text taken from that error.
                        bookingPrivate.value = RemoteResource.Failure(bookingData, it.errorWrapper)
                        eventsPrivate.postValue(
                            Event(
                                BookingRowsEvent.TimeUpdateError(
                                    resourceProvider.defaultErrorMessage()
                                )
                            )
                        )
                    }
                }
            }
        }
    }

    /**
     * isConfirmed is sent as the cancellation's confirmation flag. The screen decides its value;
     * this method only passes it on.
     */
    fun cancelBooking(isConfirmed: Boolean) {
        val bookingData = bookingPrivate.value?.data
        // The booking is captured before the coroutine starts. Every failure branch below restores
        // this captured booking, not whatever is stored by then.
        val bookingId = bookingData?.id ?: return

        viewModelScope.launch {
            bookingPrivate.value = RemoteResource.Loading(bookingPrivate.value?.data)

            val builder = Api.ParamsForCancelBookingBuilder().setConfirmation(isConfirmed)
            val cancellationResponse = dataRepository.cancelBooking(bookingId, builder)

            cancellationResponse.collect {
                when (it) {
                    is RemoteResource.Loading -> {
                        bookingPrivate.value = RemoteResource.Loading()
                    }
                    is RemoteResource.Success -> {
                        if (it.data == null) {
                            bookingPrivate.value = RemoteResource.Failure(bookingData, RemoteErrorWrapper(null, null))
                            eventsPrivate.postValue(
                                Event(
                                    BookingRowsEvent.CancelBookingError(
                                        resourceProvider.defaultErrorMessage()
                                    )
                                )
                            )
                        } else {
                            // The returned booking is posted before the cancelled check below, so
                            // its rows are built whether or not the server actually cancelled it.
                            updateInternalBooking(it.data)
                            // Success is confirmed by the returned booking's state, not only by a
                            // successful response. The event also says whether the booking can be
                            // booked again.
                            if (BookingHelper.isCancelled(it.data)) {
                                eventsPrivate.postValue(
                                    Event(
                                        BookingRowsEvent.CancelBookingSuccess(
                                            it.data,
                                            BookingHelper.supportsBookingAgain(it.data)
                                        )
                                    )
                                )
                            } else {
                                // A response whose booking is not in a cancelled state counts as
                                // an error: bookingData gets a Failure holding the earlier
                                // booking, and the screen gets CancelBookingError.
                                bookingPrivate.value = RemoteResource.Failure(bookingData, RemoteErrorWrapper(null, null))
                                eventsPrivate.postValue(
                                    Event(
                                        BookingRowsEvent.CancelBookingError(
                                            resourceProvider.defaultErrorMessage()
                                        )
                                    )
                                )
                            }
                        }
                    }
                    is RemoteResource.Failure -> {
                        bookingPrivate.value = RemoteResource.Failure(bookingData, it.errorWrapper)
                        eventsPrivate.postValue(
                            Event(
                                BookingRowsEvent.CancelBookingError(
                                    resourceProvider.defaultErrorMessage()
                                )
                            )
                        )
                    }
                }
            }
        }
    }

    /**
     * Needs both the booking id and the car id, and returns silently without either. Every outcome
     * goes to generalEvents only, so bookingData and the rows stay unchanged.
     */
    fun getDamageProtocol() {
        viewModelScope.launch {
            val booking = bookingPrivate.value?.data ?: return@launch
            val bookingId = booking.id ?: return@launch
            val carId = booking.car?.id ?: return@launch

            dataRepository.getDamageProtocol(bookingId, carId).collect {
                when (it) {
                    is RemoteResource.Loading -> {
                        generalEventsPrivate.postValue(Event(GeneralEvent.DamageProtocolLoading))
                    }
                    is RemoteResource.Success -> {
                        // An empty successful response is reported like a network failure, as
                        // DamageProtocolError with the generic message.
                        if (it.data == null) {
                            generalEventsPrivate.postValue(
                                Event(
                                    GeneralEvent.DamageProtocolError(
                                        resourceProvider.defaultErrorMessage()
                                    )
                                )
                            )
                        } else {
                            generalEventsPrivate.postValue(
                                Event(
                                    GeneralEvent.DamageProtocolSuccess(
                                        it.data
                                    )
                                )
                            )
                        }
                    }
                    is RemoteResource.Failure -> {
                        generalEventsPrivate.postValue(
                            Event(
                                GeneralEvent.DamageProtocolError(
                                    resourceProvider.defaultErrorMessage()
                                )
                            )
                        )
                    }
                }
            }
        }
    }

    /**
     * Takes the client's location, its near-vehicle state and the entered mileage, all of which
     * may be null, and hands them to BookingHelper.startBookingAction together with this view
     * model's scope, booking, event stream, repository and resources.
     */
    fun startBooking(
        clientLocation: Location?,
        nearVehicleState: EnumNearVehicleState?,
        currentMileage: Float?
    ) {
        // Reads the booking synchronously before launching, so the helper gets the booking stored
        // at the moment of the call.
        val booking = bookingPrivate.value?.data
        val bookingId = booking?.id ?: return

        viewModelScope.launch {
            BookingHelper.startBookingAction(
                clientLocation,
                nearVehicleState,
                currentMileage,
                this,
                booking,
                bookingId,
                eventsPrivate,
                dataRepository,
                resourceProvider
            )
        }
    }

    /**
     * The order of the add calls fixes the order of the rows on screen. Each creator returns null,
     * or a section list, when its row does not apply to the booking's state. Besides returning the
     * list, the method also sets bookingLocationState at the start and bookingActionState at the
     * end.
     */
    private fun createViewData(booking: Booking): List<ItemViewModel> {
        // Set before any row is created. createBookingLocationViewModel applies the same rule
        // again instead of reading this field.
        bookingLocationState = createBookingLocationState(booking)

        val items = mutableListOf<ItemViewModel>()

        // The header always comes first, even without a car; its label and license are then null.
        items.add(HeaderViewModel(booking.car?.label, booking.car?.license))

        val description = createDescriptionViewModel(booking)
        if (description != null) {
            items.add(description)
        }

        val dateTimeRange = createDateTimeRangeViewModel(booking)
        if (dateTimeRange != null) {
            items.add(dateTimeRange)
        }

        val message = createMessageViewModel(booking)
        if (message != null) {
            items.add(message)
        }

        val notifications = createBookingNotificationsViewModel(booking)
        if (notifications != null) {
            items.add(notifications)
        }

        val bookingAction = createBookingActionViewModel(booking)
        if (bookingAction != null) {
            items.add(bookingAction)
        }

        val adjustTime = createBookingAdjustTimeViewModel(booking)
        if (adjustTime != null) {
            items.add(adjustTime)
        }

        val switchMode = createSwitchBookingModeViewModel(booking)
        if (switchMode != null) {
            items.add(switchMode)
        }

        val reportDamage = createReportDamageViewModel(booking)
        if (reportDamage != null) {
            items.add(reportDamage)
        }

        val reportCleanliness = createReportCleanlinessViewModel(booking)
        if (reportCleanliness != null) {
            items.add(reportCleanliness)
        }

        val saveInCalendar = createSaveToCalendarViewModel(booking)
        if (saveInCalendar != null) {
            items.add(saveInCalendar)
        }

        val fuelInfo = createFuelInfoViewModel(booking)
        if (fuelInfo != null) {
            items.add(fuelInfo)
        }

        val bookingStartLocation = createBookingStartLocationViewModel(booking)
        if (bookingStartLocation != null) {
            items.add(bookingStartLocation)
        }

        val bookingEndLocation = createBookingEndLocationViewModel(booking)
        if (bookingEndLocation != null) {
            items.add(bookingEndLocation)
        }

        val drivenDistance = createBookingDistanceDrivenViewModel(booking)
        if (drivenDistance != null) {
            items.add(drivenDistance)
        }

        val location = createBookingLocationViewModel(booking)
        if (location != null) {
            items.add(location)
        }

        val areas = createBookingReturnAreaRequirementsViewModel(booking)
        if (areas != null) {
            items.add(areas)
        }

        val pickupDescription = createBookingPickupDescriptionViewModel(booking)
        if (pickupDescription != null) {
            items.add(pickupDescription)
        }

        val returnDescription = createBookingReturnDescriptionViewModel(booking)
        if (returnDescription != null) {
            items.add(returnDescription)
        }

        val driversLog = createBookingDriversLogViewModel(booking)
        if (driversLog != null) {
            items.add(driversLog)
        }

        // From here on, section creators return several rows each, starting with their own spacer
        // and header, so addAll keeps those rows together.
        val aboutBooking = createBookingDetailsSection(booking)
        if (aboutBooking != null) {
            items.addAll(aboutBooking)
        }

        val extras = createBookingBookedExtrasSection(booking)
        if (extras != null) {
            items.addAll(extras)
        }

        val runningCost = createBookingRunningCostsSection(booking)
        if (runningCost != null) {
            items.addAll(runningCost)
        }

        val finalCosts = createBookingFinalCostsSection(booking)
        if (finalCosts != null) {
            items.addAll(finalCosts)
        }

        val vehicleInfo = createVehicleInfoSection(booking)
        if (vehicleInfo != null) {
            items.addAll(vehicleInfo)
        }

        val problemReport = createProblemReportViewModel(booking)
        if (problemReport != null) {
            items.add(problemReport)
        }

        // The help section is the only block that is always added; it contains at least its
        // header, the help center row and spacers.
        val helpSection = createHelpSectionViewModel(booking)
        items.addAll(helpSection)

        val cancelBooking = createCancelBookingViewModel(booking)
        if (cancelBooking != null) {
            items.addAll(cancelBooking)
        }

        // Computed after the rows, so it reflects the same booking and the current
        // isBookAgainPossible.
        bookingActionState = createBookingActionState(booking)

        return items
    }

    /**
     * The car description appears only while the booking is not startable. It is also skipped when
     * the car or its description is null.
     */
    private fun createDescriptionViewModel(booking: Booking): EllipsizedTextViewModel? {
        if (BookingHelper.isStartable(booking)) {
            return null
        }

        return booking.car?.description?.let { description ->
            val label = booking.car?.label ?: ""
            // The label and the description are captured when the row is built, so the dialog
            // shows the text of the booking the row came from.
            EllipsizedTextViewModel(
                text = description,
                null,
                onMoreClick = {
                    eventsPrivate.postValue(
                        Event(
                            BookingRowsEvent.ShowMoreTextDialog(
                                booking,
                                label,
                                description
                            )
                        )
                    )
                }
            )
        }
    }

    /**
     * Both dates are required. The row passes its own isExtension flag through to ExtendBooking,
     * while createBookingAdjustTimeViewModel always passes false.
     */
    private fun createDateTimeRangeViewModel(booking: Booking): DateTimeRangeViewModel? {
        val isBookingActive = BookingHelper.isActive(booking)
        val from = booking.from ?: return null
        val until = booking.until ?: return null
        return DateTimeRangeViewModel(
            fromDateTime = from,
            untilDateTime = until,
            isBookingActive = isBookingActive,
            onClickListener = { isExtension ->
                eventsPrivate.postValue(Event(BookingRowsEvent.ExtendBooking(booking, isExtension)))
            }
        )
    }

    /**
     * Status messages appear only for inactive bookings. Expired, cancelled and finished bookings
     * add a second line that depends on the vehicle type, needs-approval shows a single line, and
     * every other state gets no message.
     */
    private fun createMessageViewModel(booking: Booking): MessageViewModel? {
        if (BookingHelper.isActive(booking)) {
            return null
        }

        return when (booking.state) {
            EnumBookingState.EXPIRED -> MessageViewModel(
                primaryMessage = resourceProvider.getString(R.string.booking_state_expired),
                secondaryMessage = resourceProvider.vehicleIsNowAvailableStatusMessage(booking.car?.vehicleType)
            )
            EnumBookingState.CANCELLED -> MessageViewModel(
                primaryMessage = resourceProvider.getString(R.string.booking_state_cancelled),
                secondaryMessage = resourceProvider.vehicleIsNowAvailableStatusMessage(booking.car?.vehicleType)
            )
            EnumBookingState.NEEDS_APPROVAL -> MessageViewModel(
                primaryMessage = resourceProvider.getString(R.string.booking_state_needs_approval),
                secondaryMessage = null
            )
            EnumBookingState.FINISHED -> MessageViewModel(
                primaryMessage = resourceProvider.getString(R.string.booking_state_finished),
                secondaryMessage = resourceProvider.vehicleIsNowAvailableStatusMessage(booking.car?.vehicleType)
            )
            else -> null
        }
    }

    /**
     * Shows one notification, the one BookingHelper ranks most severe, and offers more only when
     * there are several. For example, three notifications give showMore true.
     */
    private fun createBookingNotificationsViewModel(booking: Booking): LongTextViewModel? {
         booking.notifications?.let { notifications ->
             if (notifications.size > 0) {
                 // If no most-severe notification is found, or it has no message, the whole row is
                 // dropped instead of showing an empty line.
                 val mostSevere = BookingHelper.getMostSevereNotification(notifications) ?: return null
                 return LongTextViewModel(
                     text = mostSevere.message ?: return null,
                     icon = resourceProvider.getBookingNotificationDrawable(mostSevere.severity),
                     showMore = notifications.size > 1,
                     onClickListener = {
                         eventsPrivate.postValue(Event(BookingRowsEvent.ShowAllNotifications(booking)))
                     }
                 )
             }
         }

        // Reached when notifications are null or empty.
        return null
    }

    /**
     * The action row needs an active booking with at least one booking action. A null action list
     * falls through to the null at the end.
     */
    private fun createBookingActionViewModel(booking: Booking): BoldActionRowViewModel? {
        if (!BookingHelper.isActive(booking)) {
            return null
        }

        booking.bookingActions?.let { bookingActions ->
            if (bookingActions.size == 0) {
                return null
            }

            // With exactly one action, that action's name becomes the title. A null element in the
            // list makes the let return null, so no row is shown.
            if (bookingActions.size == 1) {
                return bookingActions[0]?.let { bookingAction ->
                    if (bookingAction.enforceQrCode == true) {
                        // Actions that enforce a QR code get the scanner icon and open the reader;
                        // the other branch triggers the action directly and has no icon.
                        BoldActionRowViewModel(
                            state = BoldActionRowViewModel.EnumBoldActionRowUIState.ICON,
                            title = bookingAction.name,
                            iconDrawableResource = R.drawable.ic_qr_code_scanner_24dp,
                            onItemClick = {
                                eventsPrivate.postValue(Event(BookingRowsEvent.ShowQrCodeReader(booking)))
                            }
                        )
                    } else {
                        BoldActionRowViewModel(
                            state = BoldActionRowViewModel.EnumBoldActionRowUIState.ICON,
                            title = bookingAction.name,
                            onItemClick = {
                                eventsPrivate.postValue(Event(BookingRowsEvent.PerformBookingAction(booking)))
                            }
                        )
                    }
                }
            }

            // Two or more actions are grouped under a shared title, and a click lists them all.
            return BoldActionRowViewModel(
                state = BoldActionRowViewModel.EnumBoldActionRowUIState.ICON,
                title = resourceProvider.getString(R.string.booking_booking_actions_multiple_title),
                onItemClick = {
                    eventsPrivate.postValue(Event(BookingRowsEvent.ShowAllBookingActions(booking)))
                }
            )
        }

        return null
    }

    /**
     * Opens the same ExtendBooking flow as the date row, but always with isExtension set to false.
     */
    private fun createBookingAdjustTimeViewModel(booking: Booking): BoldActionRowViewModel? {
        if (!BookingHelper.isActive(booking)) {
            return null
        }

        return BoldActionRowViewModel(
            state = BoldActionRowViewModel.EnumBoldActionRowUIState.ICON,
            title = resourceProvider.getString(R.string.booking_adjust_time_button),
            iconDrawableResource = R.drawable.ic_clock,
            onItemClick = {
                eventsPrivate.postValue(Event(BookingRowsEvent.ExtendBooking(booking, false)))
            }
        )
    }

    /**
     * All three conditions must hold: the booking is running, the car allows both private and
     * commercial bookings, and the device reports support for changing the usage type.
     */
    private fun createSwitchBookingModeViewModel(booking: Booking): BoldActionRowViewModel? {
        if (!BookingHelper.isRunning(booking)) {
            return null
        }

        if (booking.car?.privateBookingsAllowed != true || booking.car?.commercialBookingsAllowed != true) {
            return null
        }

        if (booking.deviceData?.supportsChangeBookingUsageType != true) {
            return null
        }

        return BoldActionRowViewModel(
            state = BoldActionRowViewModel.EnumBoldActionRowUIState.ICON,
            title = resourceProvider.getString(R.string.booking_switch_mode_button),
            iconDrawableResource = R.drawable.ic_switch,
            onItemClick = {
                viewModelScope.launch {
                    // switchBookingMode runs in this view model's scope with the booking captured
                    // when the row was built.
                    switchBookingMode(this, booking)
                }
            }
        )
    }

    /**
     * Damage reporting is offered before start (when startable) and during the ride, but not for
     * future or finished bookings.
     */
    private fun createReportDamageViewModel(booking: Booking): BoldActionRowViewModel? {
        if (!BookingHelper.isStartable(booking) && !BookingHelper.isRunning(booking)) {
            return null
        }

        return BoldActionRowViewModel(
            state = BoldActionRowViewModel.EnumBoldActionRowUIState.ICON,
            title = resourceProvider.getString(R.string.booking_create_damage_button),
            iconDrawableResource = R.drawable.ic_damage_white_24dp,
            onItemClick = {
                viewModelScope.launch {
                    // reportDamage gets the coroutine scope and the booking captured at build
                    // time.
                    reportDamage(this, booking)
                }
            }
        )
    }

    /**
     * Uses the same gate as damage reporting: startable or running.
     */
    private fun createReportCleanlinessViewModel(booking: Booking): BoldActionRowViewModel? {
        if (!BookingHelper.isStartable(booking) && !BookingHelper.isRunning(booking)) {
            return null
        }

        return BoldActionRowViewModel(
            state = BoldActionRowViewModel.EnumBoldActionRowUIState.ICON,
            title = resourceProvider.getString(R.string.booking_rate_cleanliness_button),
            iconDrawableResource = R.drawable.ic_superclean_white_24dp,
            onItemClick = {
                eventsPrivate.postValue(Event(BookingRowsEvent.ShowCleanlinessReport(booking)))
            }
        )
    }

    /**
     * Offered for every active booking; the click passes the whole booking for the calendar entry.
     */
    private fun createSaveToCalendarViewModel(booking: Booking): BoldActionRowViewModel? {
        if (!BookingHelper.isActive(booking)) {
            return null
        }

        return BoldActionRowViewModel(
            state = BoldActionRowViewModel.EnumBoldActionRowUIState.ICON,
            title = resourceProvider.getString(R.string.booking_save_to_calendar_button),
            iconDrawableResource = R.drawable.ic_calendar_white_24dp,
            onItemClick = {
                eventsPrivate.postValue(Event(BookingRowsEvent.SaveBookingInCalendar(booking)))
            }
        )
    }

    /**
     * Works in two modes: with currentViewModel it updates that existing row and returns it, and
     * without one it builds a new row. updateCarStateDependantRows relies on the update mode so
     * that the row instance keeps its identity.
     */
    private fun createFuelInfoViewModel(
        booking: Booking,
        currentViewModel: FuelStateVehicleDataActionViewModel? = null
    ): FuelStateVehicleDataActionViewModel? {
        if (!BookingHelper.isActive(booking)) {
            return null
        }

        // The row requires a car that reports a fuel value. The shown level comes from
        // carState.fuel, which can still be null here.
        booking.car ?: return null
        booking.car?.fuel ?: return null

        // If the resource provider cannot format a level, the title becomes an empty string
        // instead of dropping the row.
        val title = resourceProvider.fuelLevel(booking.carState?.fuel, booking.car?.fuelType, false) ?: ""
        val description = resourceProvider.getFuelStatusTitle(booking.car?.fuelType)
        var returnRequirement : String? = null
        // A charging requirement wins over a fuel percentage. For example, mustBeCharging true
        // with fuel 80 shows the charging text, while mustBeCharging null with fuel 80 shows the
        // percentage text.
        booking.returnRequirements?.let { returnRequirements ->
            val fuelPercentage = returnRequirements.fuel
            returnRequirement =
                if (returnRequirements.mustBeCharging == true) {
                    resourceProvider.getString(R.string.booking_charging_return_requirement_enforce_connected)
                } else if (fuelPercentage != null) {
                    resourceProvider.getFuelReturnRequirementText(booking.car?.fuelType, fuelPercentage)
                } else {
                    null
                }
        }
        // While the booking runs, the secondary action is about refuelling; in any other state it
        // opens the fuel status information.
        val secondaryTitle = if (booking.state == EnumBookingState.RUNNING) {
            resourceProvider.getRefuelTitle(booking.car?.fuelType)
        } else {
            resourceProvider.getFuelStatusInfoButtonTitle(booking.car?.fuelType)
        }
        // The extra icon appears only when the car carries a fuel charge card.
        val meta = if (booking.car?.hasFuelChargeCard == true) {
            resourceProvider.getIncludedFuelCardIcon(booking.car?.fuelType)
        } else {
            null
        }
        // The icon's third argument is true only when EV charging is ON. A null charging state
        // counts as OFF.
        val icon = resourceProvider.getFuelTypeDrawable(
            booking.car?.fuelType,
            false,
            (booking.car?.evCharging ?: EnumOnOffState.OFF) == EnumOnOffState.ON
        )
        // Chooses the card event by the number of fuel cards on board; nothing happens without a car
        val onClickListener: () -> Unit = {
            booking.car?.let { car ->
                val fuelCards = CarHelper.getFuelCards(car)
                if (fuelCards.size > 1) {
                    eventsPrivate.postValue(Event(BookingRowsEvent.ShowOnboardCardsSelectionView(
                        booking
                    )))
                } else if (fuelCards.size == 1) {
                    eventsPrivate.postValue(Event(BookingRowsEvent.ShowCardInformation(booking)))
                } else {
                    eventsPrivate.postValue(Event(BookingRowsEvent.ShowNoFuelCardInformation(
                        booking
                    )))
                }
            }
        }

        // updateUI is not given onClickListener, so an updated row keeps its original listener and
        // whichever booking that listener captured.
        if (currentViewModel != null) {
            currentViewModel.updateUI(
                title,
                null,
                description,
                returnRequirement,
                secondaryTitle,
                icon,
                meta,
            )
            return currentViewModel
        }

        return FuelStateVehicleDataActionViewModel(
            title = title,
            null,
            description = description,
            returnRequirements = returnRequirement,
            secondaryTitle = secondaryTitle,
            energyTypeIcon = icon,
            meta = meta,
            onClickListener = onClickListener,
        )
    }

    /**
     * The pickup location is shown only after the booking has finished, and only when its name is
     * not blank. The row has a no-op click.
     */
    private fun createBookingStartLocationViewModel(booking: Booking): VehicleDataViewModel? {
        if (!BookingHelper.isFinished(booking.state)) {
            return null
        }

        val description = booking.pickupLocation?.name ?: return null

        if (description.isBlank()) {
            return null
        }

        return VehicleDataViewModel(
            title = description,
            description = resourceProvider.getString(R.string.booking_pickup_location_label),
            meta = resourceProvider.getDrawable(R.drawable.ic_location_24dp),
            onClickListener = {}
        )
    }

    /**
     * Mirrors the pickup row, using the return location and the return label.
     */
    private fun createBookingEndLocationViewModel(booking: Booking): VehicleDataViewModel? {
        if (!BookingHelper.isFinished(booking.state)) {
            return null
        }

        val description = booking.returnLocation?.name ?: return null

        if (description.isBlank()) {
            return null
        }

        return VehicleDataViewModel(
            title = description,
            description = resourceProvider.getString(R.string.booking_return_location_label),
            meta = resourceProvider.getDrawable(R.drawable.ic_location_24dp),
            onClickListener = {}
        )
    }

    /**
     * Uses the same two modes as createFuelInfoViewModel: it either updates the given row in place
     * or builds a new one. The row exists only for running or finished bookings.
     */
    private fun createBookingDistanceDrivenViewModel(
        booking: Booking,
        currentViewModel: DrivenDistanceStateVehicleDataViewModel? = null
    ): DrivenDistanceStateVehicleDataViewModel? {
        if (!BookingHelper.isRunning(booking) && !BookingHelper.isFinished(booking.state)) {
            return null
        }

        // The current car-state mileage is required even for finished bookings, although those
        // usually show the priced distance instead.
        val currentMileage = booking.carState?.mileage ?: return null
        val startMileage = booking.startMileage
        // Example: mileage 12530.5 with start 12480 gives 50.5. A start above the current mileage,
        // such as 120 against 100, is clamped to 0, and a missing start gives 0.
        var drivenKilometer =
            if (startMileage != null) max(currentMileage - startMileage, 0F) else 0F

        // For finished bookings a priced distance, when present, replaces the computed one. For
        // example, pricing.km 48 shows 48.0 whatever the odometer says.
        if (BookingHelper.isFinished(booking.state)) {
            booking.pricing?.km?.let {
                drivenKilometer = it.toFloat()
            }
        }

        val description = resourceProvider.mileage(drivenKilometer)

        // If the formatter returns null there is no row at all, not an empty one.
        if (description == null) {
            return null
        }

        // Only the text and icon change; the existing no-op click stays as it is.
        if (currentViewModel != null) {
            currentViewModel.updateUI(
                title = description,
                description = resourceProvider.getString(R.string.booking_covered_track_label),
                energyTypeIcon = resourceProvider.getDrawable(R.drawable.ic_distance_driven_white_24dp)
            )
            return currentViewModel
        }

        return DrivenDistanceStateVehicleDataViewModel(
            title = description,
            description = resourceProvider.getString(R.string.booking_covered_track_label),
            energyTypeIcon = resourceProvider.getDrawable(R.drawable.ic_distance_driven_white_24dp),
            onClickListener = {}
        )
    }

    /**
     * Active bookings only. The location kind is recomputed here from the booking instead of being
     * read from bookingLocationState.
     */
    private fun createBookingLocationViewModel(booking: Booking): VehicleDataActionViewModel? {
        if (!BookingHelper.isActive(booking)) {
            return null
        }

        return when (createBookingLocationState(booking)) {
            EnumBookingLocationState.NO_LOCATION ->
                null
            EnumBookingLocationState.CURRENT_LOCATION ->
                createCurrentLocationViewModel(booking)
            EnumBookingLocationState.PARKING_AREA ->
                createParkingLocationViewModel(booking)
            EnumBookingLocationState.NOT_AVAILABLE_LOCATION ->
                createNotAvailableLocationViewModel(booking)
        }
    }

    /**
     * Shows the car's last known position. The description carries the parking hint when it is not
     * blank and is otherwise null.
     */
    private fun createCurrentLocationViewModel(booking: Booking): VehicleDataActionViewModel {
        val title = resourceProvider.getString(R.string.create_booking_map_location_title)

        val description = booking.car?.currentParkingHint?.let { parkingNumber ->
            if (parkingNumber.isNotBlank()) {
                resourceProvider.getString(R.string.end_booking_entered_parking_number_text, parkingNumber)
            } else {
                null
            }
        }

        val extraInfo = resourceProvider.getString(R.string.create_booking_map_car_and_parking_additional_information)

        // The open-map button text appears only when both navigation coordinates exist. The click
        // posts ShowVehicleLocation whether or not the button is shown.
        val button = if (booking.car?.location?.navigationalLat != null && booking.car?.location?.navigationalLng != null) {
            resourceProvider.getString(R.string.booking_open_map_button)
        } else {
            null
        }

        return VehicleDataActionViewModel(
            title = title,
            null,
            description = description,
            extraInfo = extraInfo,
            button = button,
            meta = resourceProvider.getDrawable(R.drawable.ic_parking_sign_white_24dp),
            onClickListener = {
                eventsPrivate.postValue(Event(BookingRowsEvent.ShowVehicleLocation(booking)))
            }
        )
    }

    /**
     * Builds the description from up to four parts: the location name, the address, the radius,
     * and the parking hint. For example, name "P3", radius 49.6 and no polygon give "P3", a
     * newline, the address, and then a newline followed by "<radius label>: 50m".
     */
    private fun createParkingLocationViewModel(booking: Booking): VehicleDataActionViewModel {
        val title = resourceProvider.getString(R.string.common_parking_spot)

        val builder = StringBuilder()
        booking.car?.location?.name?.let { locationName ->
            if (locationName.isNotBlank()) {
                builder.append(locationName)
            }
        }

        booking.car?.location?.let { location ->
            builder.append(if (builder.isNotEmpty()) "\n" else "")
            builder.append(PrintHelper.getAddressString(location))
        }

        booking.car?.location?.let { location ->
            location.radius?.let { radius ->
                val includesPolygon = booking.car?.location?.polygon?.isNotEmpty() ?: false
                if (!includesPolygon) {
                    val radiusString = String.format(
                        Locale.getDefault(),
                        "\n%s: %dm",
                        resourceProvider.getString(R.string.common_radius),
                        radius.roundToInt()
                    )
                    builder.append(radiusString)
                }
            }
        }

        booking.car?.currentParkingHint?.let { parkingNumber ->
            if (parkingNumber.isNotBlank()) {
                // The parking hint is set apart by a blank line when other text precedes it.
                builder.append(if (builder.isNotEmpty()) "\n\n" else "")
                builder.append(
                    resourceProvider.getString(
                        R.string.end_booking_entered_parking_number_text,
                        parkingNumber
                    )
                )
            }
        }

        val description = builder.toString()

        // The extra parking advice appears only before the ride starts.
        val extraInfo = if (!BookingHelper.isRunning(booking)) {
            resourceProvider.getString(R.string.create_booking_map_parking_additional_info_text)
        } else {
            null
        }

        val button = if (booking.car?.location?.navigationalLat != null && booking.car?.location?.navigationalLng != null) {
            resourceProvider.getString(R.string.booking_open_map_button)
        } else {
            null
        }

        return VehicleDataActionViewModel(
            title = title,
            null,
            description = description,
            extraInfo = extraInfo,
            button = button,
            meta = resourceProvider.getDrawable(R.drawable.ic_parking_sign_white_24dp),
            onClickListener = {
                eventsPrivate.postValue(Event(BookingRowsEvent.ShowVehicleLocation(booking)))
            }
        )
    }

    /**
     * Used when the car has a location but neither a usable last-known position nor a parking
     * centre. It has no button and a no-op click.
     */
    private fun createNotAvailableLocationViewModel(booking: Booking): VehicleDataActionViewModel {
        val title = resourceProvider.getString(R.string.create_booking_map_location_title)
        val description = resourceProvider.getString(R.string.create_booking_unknown_location_title)

        val extraInfo = if (!BookingHelper.isRunning(booking)) {
            resourceProvider.getString(R.string.create_booking_map_grayed_out_additional_info_text)
        } else {
            null
        }

        return VehicleDataActionViewModel(
            title = title,
            null,
            description = description,
            extraInfo = extraInfo,
            button = null,
            meta = resourceProvider.getDrawable(R.drawable.ic_parking_sign_white_24dp),
            onClickListener = {}
        )
    }

    /**
     * Return-area guidance appears only while the booking runs and at least one area is defined.
     */
    private fun createBookingReturnAreaRequirementsViewModel(booking: Booking): VehicleDataViewModel? {
        if (!BookingHelper.isRunning(booking)) {
            return null
        }

        val areas = booking.returnRequirements?.areas ?: return null

        if (areas.size == 0) {
            return null
        }

        // With one area, the row names that area and navigates straight to it. With several, it
        // shows a generic title and a button that lists all of them.
        return if (areas.size == 1) {
            val center = areas[0].center
            val builder = StringBuilder()
            center?.name?.let { areaName ->
                builder.append(areaName)
            }
            // The newline is added only after an area name, so an area without a name starts
            // directly with its address.
            builder.append(if (builder.isNotEmpty()) "\n" else "")
                .append(PrintHelper.getAddressString(center))
            VehicleDataViewModel(
                title = resourceProvider.getString(R.string.booking_return_area_title),
                description = builder.toString(),
                meta = resourceProvider.getDrawable(R.drawable.ic_parking_sign_white_24dp),
                mainButtonTitle = resourceProvider.getString(R.string.booking_navigate_to_station_location_button),
                onClickListener = {
                    eventsPrivate.postValue(Event(BookingRowsEvent.NavigateToReturnArea(booking)))
                }
            )
        } else {
            VehicleDataViewModel(
                title = null,
                description = resourceProvider.getString(R.string.booking_return_areas_title),
                meta = resourceProvider.getDrawable(R.drawable.ic_parking_sign_white_24dp),
                mainButtonTitle = resourceProvider.getString(R.string.common_show),
                onClickListener = {
                    eventsPrivate.postValue(Event(BookingRowsEvent.ShowAllReturnAreas(booking)))
                }
            )
        }
    }

    /**
     * Pickup instructions are shown for active bookings that have not started running yet.
     */
    private fun createBookingPickupDescriptionViewModel(booking: Booking): VehicleDataViewModel? {
        if (BookingHelper.isRunning(booking)) {
            return null
        }

        if (!BookingHelper.isActive(booking)) {
            return null
        }

        return booking.car?.location?.pickupDescription?.let { description ->
            VehicleDataViewModel(
                title = resourceProvider.getString(R.string.location_pickup_title),
                description = description,
                meta = resourceProvider.getDrawable(R.drawable.ic_info_outline_black_24dp),
                mainButtonTitle = null,
                button = if (CarHelper.isNoHardware(booking.car)) {
                    resourceProvider.getDrawable(R.drawable.ic_pickup_return_handover_symbol_24dp)
                } else {
                    null
                },
                onClickListener = {
                    eventsPrivate.postValue(Event(BookingRowsEvent.ShowPickupDescription(booking)))
                }
            )
        }
    }

    /**
     * The return instructions need a booking that is both running and active, plus a return
     * description on the car's location.
     */
    private fun createBookingReturnDescriptionViewModel(booking: Booking): VehicleDataViewModel? {
        if (!BookingHelper.isRunning(booking)) {
            return null
        }

        if (!BookingHelper.isActive(booking)) {
            return null
        }

        return booking.car?.location?.returnDescription?.let { description ->
            VehicleDataViewModel(
                title = resourceProvider.getString(R.string.location_return_title),
                description = description,
                meta = resourceProvider.getDrawable(R.drawable.ic_info_outline_black_24dp),
                mainButtonTitle = null,
                button = if (CarHelper.isNoHardware(booking.car)) {
                    resourceProvider.getDrawable(R.drawable.ic_pickup_return_handover_symbol_24dp)
                } else {
                    null
                },
                onClickListener = {
                    eventsPrivate.postValue(Event(BookingRowsEvent.ShowReturnDescription(booking)))
                }
            )
        }
    }

    /**
     * Cancelled and not-yet-started bookings are excluded, and the log must be active on the
     * booking.
     */
    private fun createBookingDriversLogViewModel(booking: Booking): SimpleActionViewModel? {
        if (booking.state == EnumBookingState.CANCELLED || booking.state == EnumBookingState.NOT_YET_STARTED) {
            return null
        }

        if (booking.driversLogActive != true) {
            return null
        }

        // A count of 0 or null shows no badge, while 3 shows "3".
        val incompleteDriversLogCount = booking.incompleteDriversLogCount?.let {
            if (it != 0) {
                it.toString()
            } else {
                null
            }
        }

        return SimpleActionViewModel(
            title = resourceProvider.getString(R.string.booking_drivers_logs_title),
            title2 = incompleteDriversLogCount,
            meta = resourceProvider.getDrawable(R.drawable.ic_drivers_log_white_24dp),
            button = resourceProvider.getString(R.string.common_edit),
            onClickListener = {
                eventsPrivate.postValue(Event(BookingRowsEvent.ShowDriversLogs(booking)))
            }
        )
    }

    /**
     * The section appears when either a cost center or a customer reference exists. Each one adds
     * a "label: value" line.
     */
    private fun createBookingDetailsSection(booking: Booking): List<ItemViewModel>? {
        val costCenter = booking.costCenter
        val customerReference = booking.customerReference

        if (costCenter == null && customerReference == null) {
            return null
        }

        val section = mutableListOf<ItemViewModel>()
        section.add(SpaceViewModel())
        section.add(
            HeaderViewModel(
                title = resourceProvider.getString(R.string.booking_about_booking_section_title)
            )
        )

        costCenter?.let {
            val description = String.format(
                Locale.getDefault(),
                "%s: %s",
                resourceProvider.getString(R.string.booking_cost_center_label),
                it.name
            )
            section.add(SimpleTextViewModel(description))
        }

        customerReference?.let {
            val description = String.format(
                Locale.getDefault(),
                "%s: %s",
                resourceProvider.getString(R.string.booking_customer_reference_label),
                it
            )
            section.add(SimpleTextViewModel(description))
        }

        return section
    }

    /**
     * Only active bookings with at least one booked extra get this section. Each extra is a
     * view-only switch that shows its tariff.
     */
    private fun createBookingBookedExtrasSection(booking: Booking): List<ItemViewModel>? {
        if (!BookingHelper.isActive(booking)) {
            return null
        }

        val extras = booking.bookedExtras ?: return null

        if (extras.size == 0) {
            return null
        }

        val section = mutableListOf<ItemViewModel>()
        section.add(SpaceViewModel())
        section.add(
            HeaderViewModel(
                title = resourceProvider.getString(R.string.booking_booked_extras_section_title)
            )
        )

        extras.forEach {
            val extra = ExtensiveOptionSwitchViewModel(
                state = ExtensiveOptionSwitchViewModel.EnumExtensiveOptionSwitchUIState.VIEW_ONLY,
                title = it.name,
                subtitle = PrintHelper.getBookableExtraTariff(it.tariff),
                description = it.description,
                iconDrawable = resourceProvider.getDrawable(R.drawable.ic_check_white),
                onMoreClick = {
                    eventsPrivate.postValue(Event(BookingRowsEvent.ShowMoreTextDialog(booking, it.name, it.description)))
                }
            )

            section.add(extra)
        }

        return section
    }

    /**
     * Estimated costs for bookings that have not finished. totalToPay and toPayPerKm must both be
     * present, or the whole section is skipped.
     */
    private fun createBookingRunningCostsSection(booking: Booking): List<ItemViewModel>? {
        if (BookingHelper.isFinished(booking.state)) {
            return null
        }

        val pricing = booking.pricing ?: return null
        val totalToPay = pricing.totalToPay ?: return null
        val toPayPerKm = pricing.toPayPerKm ?: return null

        val section = mutableListOf<ItemViewModel>()
        section.add(SpaceViewModel())
        section.add(
            HeaderViewModel(
                title = resourceProvider.getString(R.string.booking_costs_section_title)
            )
        )

        // The trailing asterisk refers to the disclaimer added at the end of the section, which is
        // also prefixed with "*".
        var includedKmText = String.format(
            Locale.getDefault(),
            "%s: %s, %d km %s.*",
            resourceProvider.getString(R.string.booking_expected_costs_label),
            totalToPay.formatted,
            PrintHelper.getIncludedKm(pricing),
            resourceProvider.getString(R.string.common_inclusive_short)
        )
        var kilometerRateText: String? = String.format(
            Locale.getDefault(),
            "%s: %s",
            resourceProvider.getString(R.string.pricing_more_km_slot_label),
            toPayPerKm.formatted
        )

        // A per-km price of null or zero cents means unlimited kilometres. The included-km line is
        // replaced by the unlimited text and the rate line is dropped.
        if (toPayPerKm.cents == null || toPayPerKm.cents == 0) {
            includedKmText = String.format(
                Locale.getDefault(),
                "%s: %s, %s.*",
                resourceProvider.getString(R.string.booking_expected_costs_label),
                totalToPay.formatted,
                resourceProvider.getString(R.string.pricing_unlimited_km)
            )
            kilometerRateText = null
        }

        section.add(SimpleTextViewModel(includedKmText))
        if (kilometerRateText != null) {
            section.add(SimpleTextViewModel(kilometerRateText))
        }

        // The coupon lines come without the rebate row, because isAppliedToTotalToPay keeps its
        // default of false here.
        createCouponInfoSection(pricing.coupon)?.let {
            section.addAll(it)
        }

        section.add(SpaceViewModel())

        // Private bookings get the private disclaimer. Otherwise the commercial disclaimer names
        // the team currently selected in the Api singleton, and with no team name there is no
        // disclaimer line.
        if (booking.isPrivate == true) {
            section.add(
                SimpleTextViewModel(
                    title = String.format(
                        Locale.getDefault(),
                        "*%s",
                        resourceProvider.getString(
                            R.string.booking_costs_private_disclaimer_text
                        )
                    ),
                    textColor = resourceProvider.getColor(R.color.colorTextLight)
                )
            )
        } else {
            Api.getInstance().selectedTeam?.name?.let {
                section.add(
                    SimpleTextViewModel(
                        title = String.format(
                            Locale.getDefault(),
                            "*%s",
                            resourceProvider.getString(
                                R.string.booking_costs_commercial_disclaimer_text,
                                it
                            )
                        ),
                        textColor = resourceProvider.getColor(R.color.colorTextLight)
                    )
                )
            }
        }

        return section
    }

    /**
     * Returns null when there is no coupon or its value is null or zero cents.
     * isAppliedToTotalToPay adds a rebate row, which is used only in the final costs section.
     */
    private fun createCouponInfoSection(
        coupon: Coupon?,
        isAppliedToTotalToPay: Boolean = false
    ): List<ItemViewModel>? {
        coupon ?: return null

        // Elvis binds tighter than ==, so the check reads (cents ?: 0) == 0.
        if (coupon.value?.cents ?: 0 == 0) {
            return null
        }

        val section = mutableListOf<ItemViewModel>()

        if (isAppliedToTotalToPay) {
            // For example, a value formatted as "5,00 €" becomes "- 5,00 €" in the rebate row.
            coupon.value?.formatted?.let {
                section.add(
                    PricingSlotViewModel(
                        title = resourceProvider.getString(R.string.pricing_rebate_code_label),
                        titleMeta1 = null,
                        titleMeta2 = String.format(Locale.getDefault(), "- %s", it),
                        description = null
                    )
                )
            }
        }

        // Each of the following lines (code, value, leftover value, valid-until date) is added
        // only when its field is present.
        coupon.code?.let {
            section.add(
                SimpleTextViewModel(
                    title = resourceProvider.getString(R.string.booking_coupon_redeemed_code, it),
                    textColor = resourceProvider.getColor(R.color.colorSuccessContrast)
                )
            )
        }

        coupon.value?.formatted?.let {
            section.add(
                SimpleTextViewModel(
                    title = resourceProvider.getString(R.string.booking_coupon_redeemed_value, it),
                    textColor = resourceProvider.getColor(R.color.colorSuccessContrast)
                )
            )
        }

        coupon.leftoverValue?.formatted?.let {
            section.add(
                SimpleTextViewModel(
                    title = resourceProvider.getString(R.string.booking_coupon_redeemed_rest_value, it),
                    textColor = resourceProvider.getColor(R.color.colorSuccessContrast)
                )
            )
        }

        PrintHelper.getDateString(coupon.validUntil)?.let {
            section.add(
                SimpleTextViewModel(
                    title = resourceProvider.getString(R.string.booking_coupon_redeemed_valid_until, it),
                    textColor = resourceProvider.getColor(R.color.colorTextLight)
                )
            )
        }

        return section
    }

    /**
     * The itemised bill for finished bookings: period, fee slots, extra kilometres, coupon,
     * minimum-charge adjustment, and then the total.
     */
    private fun createBookingFinalCostsSection(booking: Booking): List<ItemViewModel>? {
        if (!BookingHelper.isFinished(booking.state)) {
            return null
        }

        val pricing = booking.pricing ?: return null
        val totalToPay = pricing.totalToPay ?: return null
        val toPayPerKm = pricing.toPayPerKm ?: return null

        val section = mutableListOf<ItemViewModel>()
        section.add(SpaceViewModel())
        section.add(
            HeaderViewModel(
                title = resourceProvider.getString(R.string.booking_costs_section_title)
            )
        )

        section.add(
            PricingSlotViewModel(
                title = resourceProvider.getString(R.string.common_from),
                titleMeta1 = null,
                titleMeta2 = String.format(
                    Locale.getDefault(),
                    "%s %s",
                    PrintHelper.getDateString(booking.pricing?.from),
                    PrintHelper.getTimeString(booking.pricing?.from)
                ),
                description = null
            )
        )

        section.add(
            PricingSlotViewModel(
                title = resourceProvider.getString(R.string.common_until),
                titleMeta1 = null,
                titleMeta2 = String.format(
                    Locale.getDefault(),
                    "%s %s",
                    PrintHelper.getDateString(booking.pricing?.until),
                    PrintHelper.getTimeString(booking.pricing?.until)
                ),
                description = null
            )
        )

        // The base fee is turned into a synthetic pricing slot with no count and 0 included km, so
        // it is laid out like the other slots.
        val tempPricingSlots = mutableListOf<PricingSlot>()
        pricing.baseFee?.let {
            if (it.cents != null && it.cents > 0) {
                val baseFee = PricingSlot()
                baseFee.title = resourceProvider.getString(R.string.tariff_slot_base_fee)
                baseFee.toPayPerUnit = pricing.baseFee
                baseFee.kmIncludedPerUnit = 0
                tempPricingSlots.add(baseFee)
            }
        }
        // Detail slots are kept only when both the count and the per-unit cents are non-zero; null
        // counts as zero. A free slot or one with count 0 is left out.
        pricing.details?.forEach {
            if ((it.count ?: 0) != 0 && (it.toPayPerUnit?.cents ?: 0) != 0) {
                tempPricingSlots.add(it)
            }
        }

        tempPricingSlots.forEach {
            var priceText = ""
            var includedKm = ""
            // A positive count multiplies. For example, count 3 at "10,00 €" with 50 km per unit
            // gives "3 x 10,00 €" and 150 km included.
            if ((it.count ?: 0) > 0) {
                priceText = it.toPayPerUnit?.let { toPayPerUnit ->
                    String.format(
                        Locale.getDefault(),
                        "%d x %s",
                        it.count,
                        toPayPerUnit.formatted
                    )
                } ?: ""
                it.kmIncludedPerUnit?.let { kmIncluded ->
                    includedKm = resourceProvider.getString(
                        R.string.pricing_km_included_short_label,
                        (it.count ?: 0) * kmIncluded
                    )
                }
            } else {
                // Slots without a positive count, such as the base-fee slot, show the plain price.
                // The base-fee slot also gets an included-km label for 0.
                priceText = it.toPayPerUnit?.formatted ?: ""
                it.kmIncludedPerUnit?.let { kmIncluded ->
                    includedKm = resourceProvider.getString(
                        R.string.pricing_km_included_short_label,
                        kmIncluded
                    )
                }
            }

            section.add(
                PricingSlotViewModel(
                    title = it.title,
                    titleMeta1 = null,
                    titleMeta2 = priceText,
                    description = includedKm
                )
            )
        }

        // The extra-kilometre row appears only when the charge is positive. It shows the charged
        // distance, the amount and the per-km rate.
        if ((pricing.kmCharge?.cents ?: 0) > 0) {
            pricing.kmCharge?.formatted?.let {
                section.add(
                    PricingSlotViewModel(
                        title = resourceProvider.getString(R.string.pricing_more_km_slot_label),
                        titleMeta1 = String.format(
                            Locale.getDefault(),
                            "%d %s",
                            pricing.kmToCharge,
                            resourceProvider.getString(R.string.pricing_kilometer_short_label)
                        ),
                        titleMeta2 = it,
                        description = String.format(
                            Locale.getDefault(),
                            "%s %s",
                            toPayPerKm.formatted,
                            resourceProvider.getString(R.string.pricing_per_km_label)
                        )
                    )
                )
            }
        }

        // Here the coupon is shown as a deduction row followed by its detail lines.
        createCouponInfoSection(pricing.coupon, isAppliedToTotalToPay = true)?.let {
            section.addAll(it)
        }

        // A positive minimum-value adjustment is added as a "+ amount" row before the total.
        if ((pricing.minimalValueAdjustmentCharge?.cents ?: 0) > 0) {
            pricing.minimalValueAdjustmentCharge?.formatted?.let {
                section.add(
                    PricingSlotViewModel(
                        title = resourceProvider.getString(R.string.booking_pricing_minimum_charge_value_title),
                        titleMeta1 = resourceProvider.getString(R.string.booking_pricing_minimum_charge_value_disclaimer),
                        titleMeta2 = String.format(Locale.getDefault(), "+ %s", it),
                        description = null
                    )
                )
            }
        }

        // The total is the last row and is added only when a formatted amount exists.
        totalToPay.formatted?.let {
            section.add(
                PricingSlotViewModel(
                    title = resourceProvider.getString(R.string.booking_costs_sum_label),
                    titleMeta1 = null,
                    titleMeta2 = it,
                    description = null
                )
            )
        }

        return section
    }

    /**
     * Collects card, specification, feature, legal, fee and insurance rows. The spacer and the
     * vehicle header are added only when at least one of those rows exists.
     */
    private fun createVehicleInfoSection(booking: Booking): List<ItemViewModel>? {
        val section = mutableListOf<ItemViewModel>()

        createOnboardCardsViewModels(booking)?.let {
            section.addAll(it)
        }
        createVehicleSpecificationsViewModel(booking)?.let {
            section.add(it)
        }
        createVehicleFeaturesHighlightsViewModel(booking)?.let {
            section.add(it)
        }
        createBookingLegalDocsViewModel(booking)?.let {
            section.add(it)
        }
        createBookingFeesViewModel(booking)?.let {
            section.add(it)
        }
        createInsurancesViewModel(booking)?.let {
            section.add(it)
        }

        if (section.size == 0) {
            return null
        }

        // Inserted at indices 0 and 1 after the rows are collected, so the header comes above
        // them.
        section.add(0, SpaceViewModel())
        section.add(1, HeaderViewModel(
            title = resourceProvider.getString(R.string.booking_vehicle_section_title)
        ))

        return section
    }

    /**
     * Running bookings only. Each RFID slot adds a row when its kind is set to something other
     * than NO_CARD, and a null kind counts as NO_CARD. With no cards the result is an empty list,
     * not null.
     */
    private fun createOnboardCardsViewModels(booking: Booking): List<ItemViewModel>? {
        if (!BookingHelper.isRunning(booking)) {
            return null
        }

        val viewModels = mutableListOf<ItemViewModel>()

        if ((booking.car?.rfidSlot1?.kind ?: EnumRfidSlotKind.NO_CARD) != EnumRfidSlotKind.NO_CARD) {
            booking.car?.rfidSlot1?.let { rfidSlot1 ->
                viewModels.add(BoldActionRowViewModel(
                    state = BoldActionRowViewModel.EnumBoldActionRowUIState.SIMPLE,
                    title = resourceProvider.cardName(
                        rfidSlot1
                    ),
                    onItemClick = {
                        eventsPrivate.postValue(Event(BookingRowsEvent.ShowCard1Information(
                            booking
                        )))
                    }
                ))
            }
        }
        if ((booking.car?.rfidSlot2?.kind ?: EnumRfidSlotKind.NO_CARD) != EnumRfidSlotKind.NO_CARD) {
            booking.car?.rfidSlot2?.let {
                viewModels.add(
                    BoldActionRowViewModel(
                        state = BoldActionRowViewModel.EnumBoldActionRowUIState.SIMPLE,
                        title = resourceProvider.cardName(booking.car?.rfidSlot2),
                        onItemClick = {
                            eventsPrivate.postValue(Event(BookingRowsEvent.ShowCard2Information(booking)))
                        }
                    )
                )
            }
        }

        return viewModels
    }

    /**
     * Active bookings only. The specifications are joined on one line as check-marked items
     * separated by four spaces.
     */
    private fun createVehicleSpecificationsViewModel(booking: Booking): DetailedTextViewModel? {
        if (!BookingHelper.isActive(booking)) {
            return null
        }

        val car = booking.car ?: return null
        val specificationsList = resourceProvider.getCarSpecificationsList(car)
        if (specificationsList.size == 0) {
            return null
        }

        val builder = StringBuilder()
        specificationsList.forEach {
            if (builder.isNotEmpty()) {
                builder.append("    ")
            }
            // The spaces inside each item are replaced with non-breaking spaces, so an item is
            // never split across lines.
            builder.append(PrintHelper.replaceSpaceWithNonBreakableSpace(
                String.format(Locale.getDefault(), "\u2713 %s", it.title)
            ))
        }

        return DetailedTextViewModel(
            title = resourceProvider.getString(R.string.booking_car_specifications_title),
            description = builder.toString()
        )
    }

    /**
     * Active bookings whose car lists at least one feature. Tapping the row shows all features.
     */
    private fun createVehicleFeaturesHighlightsViewModel(booking: Booking): VehicleFeaturesHighlightsViewModel? {
        if (!BookingHelper.isActive(booking)) {
            return null
        }

        val features = booking.car?.carFeatures ?: return null

        if (features.size == 0) {
            return null
        }

        return VehicleFeaturesHighlightsViewModel(
            vehicleFeatures = features,
            onItemClick = {
                eventsPrivate.postValue(Event(BookingRowsEvent.ShowAllVehicleFeatures(booking)))
            }
        )
    }

    /**
     * Shown for active bookings whose car has at least one legal document.
     */
    private fun createBookingLegalDocsViewModel(booking: Booking): BoldActionRowViewModel? {
        if (!BookingHelper.isActive(booking)) {
            return null
        }

        val legalDocs = booking.car?.legalDocuments ?: return null
        if (legalDocs.size == 0) {
            return null
        }

        return BoldActionRowViewModel(
            state = BoldActionRowViewModel.EnumBoldActionRowUIState.SIMPLE,
            title = resourceProvider.getString(R.string.confirm_booking_terms_of_use_button),
            onItemClick = {
                eventsPrivate.postValue(Event(BookingRowsEvent.ShowLegaDocuments(booking)))
            }
        )
    }

    /**
     * Every active booking gets this row; no booking data is checked.
     */
    private fun createBookingFeesViewModel(booking: Booking): BoldActionRowViewModel? {
        if (!BookingHelper.isActive(booking)) {
            return null
        }

        return BoldActionRowViewModel(
            state = BoldActionRowViewModel.EnumBoldActionRowUIState.SIMPLE,
            title = resourceProvider.getString(R.string.booking_fees_row_title),
            subtitle = resourceProvider.getString(R.string.booking_fees_row_description),
            onItemClick = {
                eventsPrivate.postValue(Event(BookingRowsEvent.ShowBookingFees(booking)))
            }
        )
    }

    /**
     * The title says basic coverage unless any insurance is fully comprehensive; one such entry is
     * enough. The chosen title is passed on with the click event.
     */
    private fun createInsurancesViewModel(booking: Booking): SimpleActionViewModel? {
        if (!BookingHelper.isActive(booking)) {
            return null
        }

        val insurances = booking.car?.insurances ?: return null
        if (insurances.size == 0) {
            return null
        }

        var title = resourceProvider.getString(R.string.insurance_summary_basic_coverage)
        for (insurance in insurances) {
            if (insurance.kind == EnumInsuranceKind.FULLY_COMPREHENSIVE) {
                title = resourceProvider.getString(R.string.insurance_summary_full_coverage)
            }
        }

        return SimpleActionViewModel(
            title = title,
            title2 = null,
            meta = resourceProvider.getDrawable(R.drawable.ic_insurance_teilkasko_white),
            button = resourceProvider.getString(R.string.booking_insurance_info_button),
            onClickListener = {
                eventsPrivate.postValue(Event(BookingRowsEvent.ShowInsurances(booking, title)))
            }
        )
    }

    /**
     * Problem reports can be submitted only while the booking runs.
     */
    private fun createProblemReportViewModel(booking: Booking): BoldActionRowViewModel? {
        if (!BookingHelper.isRunning(booking)) {
            return null
        }

        return BoldActionRowViewModel(
            state = BoldActionRowViewModel.EnumBoldActionRowUIState.SIMPLE,
            title = resourceProvider.getString(R.string.booking_submit_problem_button),
            onItemClick = {
                eventsPrivate.postValue(Event(BookingRowsEvent.ShowProblemReport(
                    booking
                )))
            }
        )
    }

    /**
     * Always returns a section. FAQ rows appear only when the resource provider has an FAQ for the
     * car: the drive-the-vehicle entry while the booking runs, and the show-all entry while it is
     * active. Usage instructions appear when the car has a URL. The help center row and a closing
     * 32 spacer are always added.
     */
    private fun createHelpSectionViewModel(booking: Booking): List<ItemViewModel> {
        val section = mutableListOf<ItemViewModel>()
        section.add(SpaceViewModel())
        section.add(
            HeaderViewModel(
                title = resourceProvider.getString(R.string.booking_help_section_title)
            )
        )

        resourceProvider.getVehicleFAQ(booking.car)?.let {
            if (BookingHelper.isRunning(booking)) {
                section.add(
                    VehicleDataViewModel(
                        title = resourceProvider.getString(R.string.faq_how_to_drive_ev_button_title),
                        description = null,
                        meta = resourceProvider.getDrawable(R.drawable.ic_question_mark_white),
                        mainButtonTitle = null,
                        button = null,
                        highlight = true,
                        onClickListener = {
                            eventsPrivate.postValue(
                                Event(
                                    BookingRowsEvent.ShowFaqList(
                                        booking,
                                        FAQOverviewActivity.EnumFAQListFilterState.DRIVE_VEHICLE
                                    )
                                )
                            )
                        }
                    )
                )
            }
            if (BookingHelper.isActive(booking)) {
                section.add(
                    VehicleDataViewModel(
                        title = resourceProvider.getString(R.string.booking_faq_show_all_button_title),
                        description = null,
                        meta = resourceProvider.getDrawable(R.drawable.ic_question_mark_white),
                        mainButtonTitle = null,
                        button = null,
                        highlight = true,
                        onClickListener = {
                            eventsPrivate.postValue(
                                Event(
                                    BookingRowsEvent.ShowFaqList(
                                        booking,
                                        FAQOverviewActivity.EnumFAQListFilterState.ALL
                                    )
                                )
                            )
                        }
                    )
                )
            }
        }

        booking.car?.vehicleUsageInstructionsUrl?.let {
            section.add(
                VehicleDataViewModel(
                    title = resourceProvider.getString(R.string.vehicle_bottom_sheet_usage_instructions_title),
                    description = null,
                    meta = resourceProvider.getDrawable(R.drawable.ic_question_mark_white),
                    mainButtonTitle = null,
                    button = null,
                    highlight = true,
                    onClickListener = {
                        eventsPrivate.postValue(Event(BookingRowsEvent.ShowUsageInstructions(booking)))
                    }
                )
            )
        }

        section.add(
            VehicleDataViewModel(
                title = resourceProvider.getString(R.string.help_center_title),
                description = resourceProvider.getString(R.string.help_center_subtitle_text),
                meta = resourceProvider.getDrawable(R.drawable.ic_support_headset),
                mainButtonTitle = null,
                button = null,
                highlight = true,
                onClickListener = {
                    eventsPrivate.postValue(
                        Event(
                            BookingRowsEvent.ShowHelpCenter(booking)
                        )
                    )
                }
            )
        )

        section.add(SpaceViewModel(32))

        return section
    }

    /**
     * A cancellable booking gets the cancel button followed by a spacer. The click only asks the
     * screen to confirm; cancelBooking is called separately.
     */
    private fun createCancelBookingViewModel(booking: Booking): List<ItemViewModel>? {
        if (!BookingHelper.isCancellable(booking)) {
            return null
        }

        return listOf(
            SimpleButtonViewModel(
                title = resourceProvider.getString(R.string.booking_cancel_booking_button),
                onClickListener = {
                    eventsPrivate.postValue(
                        Event(
                            BookingRowsEvent.ShowCancelBooking(
                                booking
                            )
                        )
                    )
                }
            ),
            SpaceViewModel()
        )
    }

    /**
     * Finished bookings and cars without a location give NO_LOCATION. For example, coordinates
     * whose kind is not LAST_KNOWN, together with a parking centre, give PARKING_AREA rather than
     * CURRENT_LOCATION.
     */
    private fun createBookingLocationState(booking: Booking): EnumBookingLocationState {
        if (BookingHelper.isFinished(booking.state)) {
            return EnumBookingLocationState.NO_LOCATION
        }

        val location = booking.car?.location ?: return EnumBookingLocationState.NO_LOCATION

        return if (location.lat != null && location.lng != null && location.kind == EnumLocationKind.LAST_KNOWN) {
            EnumBookingLocationState.CURRENT_LOCATION
        } else if (location.centerLat != null && location.centerLng != null) {
            EnumBookingLocationState.PARKING_AREA
        } else {
            EnumBookingLocationState.NOT_AVAILABLE_LOCATION
        }
    }

    /**
     * Because it is an expression, this when must cover every EnumBookingState value and null, so
     * a new state fails to compile here until it is mapped.
     */
    private fun createBookingActionState(booking: Booking): EnumBookingActionState {
        return when (booking.state) {
            EnumBookingState.EXPIRED,
            EnumBookingState.CANCELLED,
            EnumBookingState.FINISHED -> {
                // BOOK_AGAIN needs all three: the flag from initIntentData, BookingHelper support
                // for the booking, and the team not using free floating.
                if (isBookAgainPossible) {
                    if (BookingHelper.supportsBookingAgain(booking) && !TeamHelper.featureFreeFloating()) {
                        EnumBookingActionState.BOOK_AGAIN
                    } else {
                        EnumBookingActionState.NO_ACTION
                    }
                } else {
                    EnumBookingActionState.NO_ACTION
                }
            }
            EnumBookingState.RUNNING -> {
                if (BookingHelper.supportsIntermediateLockUnlock(booking)) {
                    EnumBookingActionState.RUNNING_INTERMEDIATE
                } else {
                    EnumBookingActionState.RUNNING
                }
            }
            EnumBookingState.NOT_YET_STARTED -> {
                // A booking that is not yet startable waits as STARTABLE_IN_FUTURE. A startable
                // one is split by whether it needs vehicle hardware.
                if (BookingHelper.isStartable(booking)) {
                    if (BookingHelper.isNoHardwareBooking(booking)) {
                        EnumBookingActionState.STARTABLE_NO_HARDWARE
                    } else {
                        EnumBookingActionState.STARTABLE
                    }
                } else {
                    EnumBookingActionState.STARTABLE_IN_FUTURE
                }
            }
            EnumBookingState.DELAYED -> EnumBookingActionState.NO_ACTION
            EnumBookingState.NEEDS_APPROVAL -> EnumBookingActionState.NO_ACTION
            null -> EnumBookingActionState.NO_ACTION
        }
    }

    // Blocks non-forced remote refreshes for the next minute
    fun lockRemoteUpdates() {
        // The deadline is always counted from now; for example, a call at 14:05:20 blocks
        // non-forced refreshes until after 14:06:20.
        doNotUpdateBookingBefore = Calendar.getInstance()
        doNotUpdateBookingBefore.add(Calendar.MINUTE, 1)
    }

    /**
     * True once the current time is after the lock deadline, or at any time for bookings
     * BookingHelper marks as class vehicles. getBooking consults this only for non-forced calls.
     */
    private fun isRemoteUpdateAllowed(): Boolean {
        val booking = bookingData.value?.data
        return Calendar.getInstance().after(doNotUpdateBookingBefore) || BookingHelper.isClassVehicle(booking)
    }

    /**
     * The single next step the screen offers for the booking. Its value is assigned only by
     * createBookingActionState during a row rebuild.
     */
    enum class EnumBookingActionState {
        STARTABLE,
        STARTABLE_NO_HARDWARE,
        STARTABLE_IN_FUTURE,
        RUNNING,
        RUNNING_INTERMEDIATE,
        BOOK_AGAIN,
        NO_ACTION
    }

    /**
     * Which kind of car location applies. It decides both bookingLocationState and which location
     * row createBookingLocationViewModel builds.
     */
    enum class EnumBookingLocationState {
        CURRENT_LOCATION,
        PARKING_AREA,
        NOT_AVAILABLE_LOCATION,
        NO_LOCATION
    }
}

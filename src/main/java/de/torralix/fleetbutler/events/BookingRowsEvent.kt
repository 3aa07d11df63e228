/*
 * Declares a closed set of event cases, most of which carry the Booking they concern, and some of
 * which add extra payload such as a damage protocol, a car, a title or an error. Because the
 * hierarchy is sealed, code that handles these events with an exhaustive when must cover every
 * case, so adding a case means updating each such handler. Cases are data classes and so compare
 * by their properties, apart from one payload-free singleton.
 */
package de.torralix.fleetbutler.events

import de.torralix.fleetbutler.activities.FAQOverviewActivity
import de.torralix.fleetbutler.models.RemoteErrorWrapper
import de.torralix.fleetbutler_sdk.models.Booking
import de.torralix.fleetbutler_sdk.models.Car
import de.torralix.fleetbutler_sdk.models.DamageProtocol

/**
 * Subclasses of a sealed class must be declared in the same package and module, so every case here
 * is known at compile time.
 */
sealed class BookingRowsEvent {
    data class BookingUpdated(val booking: Booking): BookingRowsEvent()
    data class BookingStarted(val booking: Booking): BookingRowsEvent()
    /**
     * Pairs the booking with its fetched DamageProtocol; ShowReportDamage carries the same two
     * values.
     */
    data class DamageProtocolFetched(val booking: Booking, val damageProtocol: DamageProtocol): BookingRowsEvent()
    data class ShowBookingFees(val booking: Booking): BookingRowsEvent()
    data class NavigateToReturnArea(val booking: Booking): BookingRowsEvent()
    data class ShowOnboardCardsSelectionView(val booking: Booking): BookingRowsEvent()
    /**
     * filterState is an enum nested in FAQOverviewActivity, so this event depends directly on that
     * activity class.
     */
    data class ShowFaqList(val booking: Booking, val filterState: FAQOverviewActivity.EnumFAQListFilterState): BookingRowsEvent()
    data class ShowAllVehicleFeatures(val booking: Booking): BookingRowsEvent()
    data class ShowAllNotifications(val booking: Booking): BookingRowsEvent()
    data class ShowAllBookingActions(val booking: Booking): BookingRowsEvent()
    data class ShowAllReturnAreas(val booking: Booking): BookingRowsEvent()
    data class ShowQrCodeReader(val booking: Booking): BookingRowsEvent()
    data class PerformBookingAction(val booking: Booking): BookingRowsEvent()
    data class ShowCancelBooking(val booking: Booking): BookingRowsEvent()
    /**
     * Carries a RemoteErrorWrapper rather than a plain message string, unlike the other error
     * cases.
     */
    data class BookingStartFailed(val booking: Booking, val error: RemoteErrorWrapper): BookingRowsEvent()
    data class ShowNoFuelCardInformation(val booking: Booking): BookingRowsEvent()
    data class ShowCardInformation(val booking: Booking): BookingRowsEvent()
    data class ShowCard1Information(val booking: Booking): BookingRowsEvent()
    data class ShowCard2Information(val booking: Booking): BookingRowsEvent()
    data class ShowVehicleLocation(val booking: Booking): BookingRowsEvent()
    data class ShowHelpCenter(val booking: Booking): BookingRowsEvent()
    data class ShowPickupDescription(val booking: Booking): BookingRowsEvent()
    data class ShowReturnDescription(val booking: Booking): BookingRowsEvent()
    data class ShowInsurances(val booking: Booking, val title: String): BookingRowsEvent()
    data class ShowDriversLogs(val booking: Booking): BookingRowsEvent()
    data class ShowCleanlinessReport(val booking: Booking): BookingRowsEvent()
    data class ShowProblemReport(val booking: Booking): BookingRowsEvent()
    /**
     * Both title and description are nullable, so a receiver has to handle either one being
     * absent.
     */
    data class ShowMoreTextDialog(val booking: Booking, val title: String?, val description: String?): BookingRowsEvent()
    data class ShowUsageInstructions(val booking: Booking): BookingRowsEvent()
    data class ExtendBooking(val booking: Booking, val isUntilClicked: Boolean): BookingRowsEvent()
    data class SwitchBookingMode(val booking: Booking, val car: Car): BookingRowsEvent()
    data class ShowReportDamage(val booking: Booking, val damageProtocol: DamageProtocol): BookingRowsEvent()
    data class ShowLegaDocuments(val booking: Booking): BookingRowsEvent()
    data class SaveBookingInCalendar(val booking: Booking): BookingRowsEvent()
    /**
     * An object, so every emission is the same instance with no payload, and it is matched by
     * identity.
     */
    object TimeUpdateLoading : BookingRowsEvent()
    data class TimeUpdateSuccess(val booking: Booking): BookingRowsEvent()
    /**
     * Carries only a message and no Booking, so the event alone does not say which booking the
     * error belongs to.
     */
    data class TimeUpdateError(val message: String): BookingRowsEvent()
    /**
     * canBookAgain tells whether the cancelled booking offers booking the vehicle again.
     */
    data class CancelBookingSuccess(val booking: Booking, val canBookAgain: Boolean): BookingRowsEvent()
    /**
     * Like TimeUpdateError, this holds only a message and no booking, unlike CancelBookingSuccess.
     */
    data class CancelBookingError(val message: String): BookingRowsEvent()
}

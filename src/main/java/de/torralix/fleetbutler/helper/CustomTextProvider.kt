/*
 * Picks localized UI strings for booking screens according to a vehicle type, so callers get one
 * lookup per label instead of branching themselves. Each companion function maps an
 * EnumVehicleType (or, in two cases, a booking or a type-name string) to a string resource through
 * the given Context. Any type that is not singled out, including null, falls back to a generic
 * text. The functions share no state and need no call order, and @JvmStatic lets Java callers use
 * them as static methods.
 */
package de.torralix.fleetbutler.helper

import android.content.Context

import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.activities.DiscoveryDashboardSearchOptionsActivity
import de.torralix.fleetbutler_sdk.models.Booking
import de.torralix.fleetbutler_sdk.models.EnumVehicleType

class CustomTextProvider {

    companion object {

        @JvmStatic
        fun startBookingSliderText(context: Context, vehicleType: EnumVehicleType? = EnumVehicleType.CAR): String {
            // Passing null explicitly skips the CAR default and lands in the else branch, so null
            // and CAR both give the generic slider title.
            return when (vehicleType) {
                EnumVehicleType.BIKE -> context.getString(R.string.booking_start_slider_title_bike)
                EnumVehicleType.SCOOTER -> context.getString(R.string.booking_start_slider_title_scooter)
                EnumVehicleType.KICKSCOOTER -> context.getString(R.string.booking_start_slider_title_kickscooter)
                else -> context.getString(R.string.booking_start_slider_title)
            }
        }

        @JvmStatic
        fun endBookingSliderText(context: Context, vehicleType: EnumVehicleType? = EnumVehicleType.CAR): String {
            // BIKE reads a button string rather than a slider-title string; CAR, null and any
            // other type get the generic end title.
            return when (vehicleType) {
                EnumVehicleType.BIKE -> context.getString(R.string.booking_bike_end_booking_button)
                EnumVehicleType.SCOOTER -> context.getString(R.string.end_booking_slider_title_scooter)
                EnumVehicleType.KICKSCOOTER -> context.getString(R.string.end_booking_slider_title_kickscooter)
                else -> context.getString(R.string.end_booking_slider_title)
            }
        }

        @JvmStatic
        fun endBookingStartInfoText(
            context: Context,
            vehicleType: EnumVehicleType? = EnumVehicleType.CAR
        ): String {
            // Only the two scooter types get their own hint; BIKE, like CAR and null, shares the
            // generic hint.
            return when (vehicleType) {
                EnumVehicleType.SCOOTER -> context.getString(R.string.end_booking_general_hint_scooter_text)
                EnumVehicleType.KICKSCOOTER -> context.getString(R.string.end_booking_general_hint_kickscooter_text)
                else -> context.getString(R.string.end_booking_general_hint_text)
            }
        }

        @JvmStatic
        fun vehicleIsNowAvailableStatusMessage(
            context: Context,
            vehicleType: EnumVehicleType? = EnumVehicleType.CAR
        ): String {
            // Only BIKE is singled out; every other value, including SCOOTER, KICKSCOOTER and
            // null, gets the car wording.
            return if (vehicleType == EnumVehicleType.BIKE) {
                context.getString(R.string.booking_state_bike_available_info_text)
            } else {
                context.getString(R.string.booking_state_car_available_info_text)
            }
        }

        @JvmStatic
        fun endBookingStartLayoutTitle(
            context: Context,
            vehicleType: EnumVehicleType? = EnumVehicleType.CAR
        ): String {
            // KICKSCOOTER is not singled out here, unlike in endBookingStartInfoText, so it gets
            // the generic message.
            return if (vehicleType == EnumVehicleType.SCOOTER) {
                context.getString(R.string.end_booking_general_message_scooter_text)
            } else {
                context.getString(R.string.end_booking_general_message_text)
            }
        }

        @JvmStatic
        fun endBookingIsFinishingTitle(context: Context, vehicleType: EnumVehicleType? = EnumVehicleType.CAR): String {
            return if (vehicleType == EnumVehicleType.SCOOTER) {
                context.getString(R.string.end_booking_scooter_closed_text)
            } else {
                context.getString(R.string.end_booking_car_closed_text)
            }
        }

        @JvmStatic
        fun endBookingForceEndHintText(context: Context, booking: Booking?): String {
            // A missing booking or car falls back to CAR, so a null booking still reaches the
            // keyfob check in the else branch.
            return when (booking?.car?.vehicleType ?: EnumVehicleType.CAR) {
                EnumVehicleType.SCOOTER -> {
                    context.getString(R.string.end_booking_force_return_hint_scooter_text)
                }
                EnumVehicleType.KICKSCOOTER -> {
                    // The kick scooter reuses the general end-booking hint rather than a
                    // force-return text.
                    context.getString(R.string.end_booking_general_hint_kickscooter_text)
                }
                else -> {
                    // The car-style text depends on BookingHelper.supportsKeyfob(booking), which
                    // may be handed a null booking here.
                    if (BookingHelper.supportsKeyfob(booking)) {
                        context.getString(R.string.end_booking_force_return_hint_text)
                    } else {
                        context.getString(R.string.end_booking_force_return_hint_text_without_keyfob)
                    }
                }
            }
        }

        @JvmStatic
        fun bookingVehicleRelatedInfoTitle(context: Context, vehicleType: EnumVehicleType? = EnumVehicleType.CAR): String {
            return if (vehicleType == EnumVehicleType.BIKE) {
                context.getString(R.string.booking_bike_status_section_title)
            } else {
                context.getString(R.string.booking_vehicle_section_title)
            }
        }

        @JvmStatic
        fun endBookingForceEndSelectReturnLocationTitle(context: Context, vehicleType: EnumVehicleType? = EnumVehicleType.CAR): String {
            return if(vehicleType == EnumVehicleType.BIKE) {
                context.getString(R.string.end_booking_bike_force_return_select_return_location_title)
            } else {
                context.getString(R.string.end_booking_vehicle_force_return_select_return_location_title)
            }
        }

        @JvmStatic
        fun vehicleType(context: Context, vehicleType: String) : String {
            // Matches the raw string against each EnumPoiVehicleType typeName, including ALL. The
            // match uses equals, so a name that differs only in case, or any other string, gives
            // the common unknown text.
            return when (vehicleType) {
                DiscoveryDashboardSearchOptionsActivity.EnumPoiVehicleType.CAR.typeName -> context.getString(R.string.car_type_car)
                DiscoveryDashboardSearchOptionsActivity.EnumPoiVehicleType.BIKE.typeName -> context.getString(R.string.car_type_bike)
                DiscoveryDashboardSearchOptionsActivity.EnumPoiVehicleType.SCOOTER.typeName -> context.getString(R.string.car_type_scooter)
                DiscoveryDashboardSearchOptionsActivity.EnumPoiVehicleType.KICKSCOOTER.typeName -> context.getString(R.string.car_type_kick_scooter)
                DiscoveryDashboardSearchOptionsActivity.EnumPoiVehicleType.ALL.typeName -> context.getString(R.string.car_type_all)
                else -> context.getString(R.string.common_unknown)
            }
        }
    }
}

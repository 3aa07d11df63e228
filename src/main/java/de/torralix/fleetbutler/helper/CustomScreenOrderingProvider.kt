package de.torralix.fleetbutler.helper

import de.torralix.fleetbutler_sdk.models.Booking
import de.torralix.fleetbutler_sdk.models.EnumVehicleType

/**
 * An provider for customizing screen ordering.
 */
class CustomScreenOrderingProvider {
    companion object {
        /**
         * Check if the cars on the end booking flow require to put the key in the car at the end.
         *
         * @param booking   The current (or last) booking that should be ended
         * @return A boolean if the screen should be shown
         */
        @JvmStatic
        fun shouldShowEndBookingPutKeyBackScreen(booking: Booking?): Boolean {
            // When there is no booking or vehicle type, the vehicle is treated as a car, so the
            // key fob check alone decides the result.
            val bookingVehicleType = booking?.car?.vehicleType ?: EnumVehicleType.CAR
            return CarHelper.isCar(bookingVehicleType) && BookingHelper.supportsKeyfob(booking)
        }
    }
}

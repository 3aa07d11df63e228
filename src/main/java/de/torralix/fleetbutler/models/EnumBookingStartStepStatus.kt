/*
 * Tracks whether a booking-start step is pending, succeeded or failed.
 */
package de.torralix.fleetbutler.models

enum class EnumBookingStartStepStatus {
    PENDING,
    SUCCESS,
    FAILURE
}

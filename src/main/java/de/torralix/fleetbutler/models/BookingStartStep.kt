/*
 * Pairs one booking-start step type with its current status.
 */
package de.torralix.fleetbutler.models

data class BookingStartStep(
        val type: EnumBookingStartStepType,
        val status: EnumBookingStartStepStatus
)

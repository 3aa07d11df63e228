/*
 * Holds one verification step's type, optional status and optional token.
 */
package de.torralix.fleetbutler.models

data class VerificationStep(
    val type: EnumVerificationStepType,
    val status: EnumVerificationStepStatus?,
    val token: String?
)

/*
 * Whether the immobilizer is engaged, or UNKNOWN.
 */
package ch.landerel.ccorebtlib.entities.vehicleState

enum class ImmobilizerState {
    ACTIVE,
    INACTIVE,
    UNKNOWN
}

/*
 * Whether the doors are shut or open, or UNKNOWN.
 */
package ch.landerel.ccorebtlib.entities.vehicleState

enum class DoorsClosingState {
    CLOSED,
    OPEN,
    UNKNOWN
}

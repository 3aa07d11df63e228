/*
 * Whether the ignition is on or off, or UNKNOWN.
 */
package ch.landerel.ccorebtlib.entities.vehicleState

enum class IgnitionState {
    ON,
    OFF,
    UNKNOWN
}

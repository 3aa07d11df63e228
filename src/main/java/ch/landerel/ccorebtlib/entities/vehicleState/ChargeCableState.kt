/*
 * Whether a charge cable is connected, or UNKNOWN.
 */
package ch.landerel.ccorebtlib.entities.vehicleState

enum class ChargeCableState {
    CONNECTED,
    DISCONNECTED,
    UNKNOWN
}

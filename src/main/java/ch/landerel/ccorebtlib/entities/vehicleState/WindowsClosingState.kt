/*
 * Whether the windows are shut or open, or UNKNOWN.
 */
package ch.landerel.ccorebtlib.entities.vehicleState

enum class WindowsClosingState {
    CLOSED,
    OPEN,
    UNKNOWN
}

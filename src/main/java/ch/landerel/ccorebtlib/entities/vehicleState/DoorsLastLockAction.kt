/*
 * Which of lock or unlock was last applied to the doors.
 */
package ch.landerel.ccorebtlib.entities.vehicleState

enum class DoorsLastLockAction {
    LOCK,
    UNLOCK,
    UNKNOWN
}

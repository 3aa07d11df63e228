/*
 * Current lock state of the doors, with UNKNOWN as the third case.
 */
package ch.landerel.ccorebtlib.entities.vehicleState

enum class DoorsLockState {
    LOCKED,
    UNLOCKED,
    UNKNOWN
}

/*
 * Door state of the vehicle, with UNKNOWN for a state that is not known.
 */
package com.callebex.sdk.service.object;

public enum DoorsState {
    UNKNOWN, OPEN, LOCKED, UNLOCKED
}

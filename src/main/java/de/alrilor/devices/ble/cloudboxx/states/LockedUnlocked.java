/*
 * Turns a status byte into a lock state; bytes other than 0x01/0x02 yield UNKNOWN.
 */
package de.alrilor.devices.ble.cloudboxx.states;

public enum LockedUnlocked {
    UNKNOWN,
    LOCKED,
    UNLOCKED;

    public static LockedUnlocked fromByte(byte input) {
        if (input == 0x01) return LOCKED;
        if (input == 0x02) return UNLOCKED;
        return UNKNOWN;
    }
}

/*
 * Decodes a door or window status byte into three states, with UNKNOWN for any byte other than
 * 0x01 and 0x02.
 */
package de.alrilor.devices.ble.cloudboxx.states;

public enum ClosedOpen {
    UNKNOWN,
    CLOSED,
    OPEN;

    /**
     * Maps a single status byte from the box: 0x01 is CLOSED, 0x02 is OPEN, any other value is
     * UNKNOWN.
     */
    public static ClosedOpen fromByte(byte input) {
        if (input == 0x01) return CLOSED;
        if (input == 0x02) return OPEN;
        return UNKNOWN;
    }
}

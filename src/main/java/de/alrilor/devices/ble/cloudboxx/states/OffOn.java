/*
 * Decodes an on/off status byte, such as ignition or lights, falling back to UNKNOWN. Note that
 * 0x01 means OFF, not ON.
 */
package de.alrilor.devices.ble.cloudboxx.states;

public enum OffOn {
    UNKNOWN,
    OFF,
    ON;

    /**
     * Maps a single status byte from the box: 0x01 is OFF, 0x02 is ON, any other value is UNKNOWN.
     */
    public static OffOn fromByte(byte input) {
        if (input == 0x01) return OFF;
        if (input == 0x02) return ON;
        return UNKNOWN;
    }
}

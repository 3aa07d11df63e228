/*
 * Decodes an out/in status byte, as used for the charge adapter, with UNKNOWN for any byte other
 * than 0x01 and 0x02.
 */
package de.alrilor.devices.ble.cloudboxx.states;

public enum OutIn {
    UNKNOWN,
    OUT,
    IN;

    /**
     * Maps a single status byte from the box: 0x01 is OUT, 0x02 is IN, any other value is UNKNOWN.
     */
    public static OutIn fromByte(byte input) {
        if (input == 0x01) return OUT;
        if (input == 0x02) return IN;
        return UNKNOWN;
    }
}

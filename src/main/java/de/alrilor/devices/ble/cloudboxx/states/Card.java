/*
 * Decodes a card slot byte into three states. NOT_AVAILABLE is also the fallback, so an
 * unrecognised byte reads like an unconfigured slot.
 */
package de.alrilor.devices.ble.cloudboxx.states;

public enum Card {
    NOT_AVAILABLE,
    OUT,
    IN;

    /**
     * Maps a card slot byte from the box: 0x01 is OUT, 0x02 is IN, any other value means the slot
     * has no card configured (NOT_AVAILABLE).
     */
    public static Card fromByte(byte input) {
        if (input == 0x01) return OUT;
        if (input == 0x02) return IN;
        return NOT_AVAILABLE;
    }
}

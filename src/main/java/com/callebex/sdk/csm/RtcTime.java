/*
 * Decodes a 6-byte big-endian clock record once, at construction.
 */
package com.callebex.sdk.csm;

import java.nio.ByteBuffer;

/** The vehicle clock state: an action byte, a 32-bit random challenge and a time-set byte. */
public final class RtcTime {
    public enum Action {
        TIME_OK, TIME_NOT_SET, TIME_REVOKED
    }

    private final Action action;
    private final int random;
    private final boolean timeSet;

    public RtcTime(byte[] data) {
        // Fewer than 6 bytes reads a zero buffer: TIME_OK, random 0, time not set.
        ByteBuffer b = ByteBuffer.wrap(data.length >= 6 ? data : new byte[6]);
        int a = b.get() & 0xFF;
        // Action bytes 0 to 2 map by ordinal; any larger value decodes as TIME_REVOKED.
        action = a < Action.values().length ? Action.values()[a] : Action.TIME_REVOKED;
        random = b.getInt();
        timeSet = b.get() != 0;
    }

    public Action getAction() {
        return action;
    }

    public int getRandom() {
        return random;
    }

    public boolean isTimeSet() {
        return timeSet;
    }
}

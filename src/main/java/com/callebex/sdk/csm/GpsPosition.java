/*
 * Decodes a 10-byte big-endian GPS record into float degrees and metres once, at construction.
 */
package com.callebex.sdk.csm;

import java.nio.ByteBuffer;

/** The vehicle's GPS fix: latitude and longitude in millionths of a degree (signed 32-bit) and accuracy in metres (16-bit). */
public final class GpsPosition {
    private final float latitude;
    private final float longitude;
    private final float accuracy;

    public GpsPosition(byte[] data) {
        // Fewer than 10 bytes reads a zero buffer instead, giving 0, 0 and 0; extra bytes are
        // ignored.
        ByteBuffer b = ByteBuffer.wrap(data.length >= 10 ? data : new byte[10]);
        // Example: 45500000 / 1e6 gives 45.5 degrees.
        latitude = b.getInt() / 1e6f;
        longitude = b.getInt() / 1e6f;
        // The mask reads the short as unsigned, so 0xFFFF gives 65535, not -1.
        accuracy = b.getShort() & 0xFFFF;
    }

    public float getLatitude() {
        return latitude;
    }

    public float getLongitude() {
        return longitude;
    }

    public float getAccuracy() {
        return accuracy;
    }
}

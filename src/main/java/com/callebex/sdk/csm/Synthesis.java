/*
 * Wraps the hex synthesis text and decodes each field on every getter call from the byte array
 * parsed by setRawSynthesis. Callers check isSynthesisValid first, because the first-part getters
 * read the bytes without a length check. Second-part getters return 0 or null when fewer than 28
 * bytes are present.
 */
package com.callebex.sdk.csm;

import com.callebex.sdk.core.codec.HexUtil;
import org.joda.time.DateTime;

/**
 * The vehicle synthesis as hex of its bytes (big-endian). First part, 16 bytes: 0-3 date (seconds since
 * 1970), 4-7 mileage in km (-1 unknown), 8 energy level in % (0xFF unknown), 9 flags (bit 0 engine running,
 * 1 connected to loader, 2 malfunction lamp, 3 doors open, 4 doors locked), 10-11 battery in centivolts,
 * 12-13 active DTC error code, 14 energy type, 15 units (low nibble odometer unit, high nibble fuel unit).
 * Optional second part, 12 bytes: 16 fuel level in % (0xFF none), 17-20 odometer (-1 none), 21-22 range in
 * km, 23-24 consumption and 25-26 average in tenths, 27 types (bits 0-1 fuel type, 2-3 odometer type,
 * 4-5 trip unit).
 */
public final class Synthesis {
    public static final int FIRST_PART = 16, FULL = 28;
    private String raw;
    private byte[] b;
    /**
     * Null until setEngineRunning is called; once set it wins over flag bit 0 in isEngineRunning,
     * while withFlag and the raw text keep the byte's value.
     */
    private Boolean engineRunning;

    public Synthesis(String rawSynthesis) {
        setRawSynthesis(rawSynthesis);
    }

    public String getRawSynthesis() {
        return raw;
    }

    public void setRawSynthesis(String rawSynthesis) {
        raw = rawSynthesis;
        b = HexUtil.fromHex(rawSynthesis);
    }

    public boolean isSynthesisValid() {
        // Valid means exactly 16 or 28 bytes; any other length, or no bytes, is invalid.
        return b != null && (b.length == FIRST_PART || b.length == FULL);
    }

    private int u(int at, int n) {
        int v = 0;
        // Big-endian unsigned fold; with n = 4 the top byte lands in the sign bit, so 0xFFFFFFFF
        // gives -1.
        for (int i = 0; i < n; i++) v = v << 8 | (b[at + i] & 0xFF);
        return v;
    }

    private boolean full() {
        return b.length >= FULL;
    }

    private boolean flag(int bit) {
        return (b[9] >> bit & 1) != 0;
    }

    /** The raw synthesis with one flag bit set or cleared. */
    public String withFlag(int bit, boolean on) {
        // Works on a copy, so this object's bytes and raw text stay as they were.
        byte[] c = b.clone();
        c[9] = (byte) (on ? c[9] | 1 << bit : c[9] & ~(1 << bit));
        return HexUtil.toHex(c);
    }

    public DateTime getDate() {
        // The mask undoes the sign, so seconds past 2^31 stay positive; 0x0000003C gives 60 s,
        // which is 60000 ms.
        return new DateTime((u(0, 4) & 0xFFFFFFFFL) * 1000L);
    }

    public long getMileageCurrent() {
        return u(4, 4);
    }

    public int getEnergyCurrent() {
        // A byte of 0xFF gives -1; any other byte gives 0 to 254.
        return b[8] == (byte) 0xFF ? -1 : b[8] & 0xFF;
    }

    public boolean isEngineRunning() {
        return engineRunning != null ? engineRunning : flag(0);
    }

    public void setEngineRunning(boolean running) {
        engineRunning = running;
    }

    public boolean isConnectedToLoader() {
        return flag(1);
    }

    public boolean isMalfunctionIndicatorLamp() {
        return flag(2);
    }

    public boolean isDoorsOpen() {
        return flag(3);
    }

    public boolean isDoorsLocked() {
        return flag(4);
    }

    public float getBatteryVoltage() {
        // Example: 0x04D8 = 1240 centivolts gives 12.4 V.
        return u(10, 2) / 100f;
    }

    public int getActiveDtcErrorCode() {
        return u(12, 2);
    }

    public int getEnergyType() {
        return b[14];
    }

    public int getOdometerUnit() {
        return b[15] & 0x0F;
    }

    public int getFuelUnit() {
        // Example: 0x21 gives fuel unit 2 and odometer unit 1.
        return b[15] >> 4 & 0x0F;
    }

    public Integer getFuelLevel() {
        return !full() || b[16] == (byte) 0xFF ? null : b[16] & 0xFF;
    }

    public Long getOdometer() {
        // u(17, 4) is -1 for 0xFFFFFFFF, the no-odometer marker.
        return !full() || u(17, 4) == -1 ? null : (long) u(17, 4);
    }

    public int getRange() {
        return full() ? u(21, 2) : 0;
    }

    public float getConsumption() {
        return full() ? u(23, 2) / 10f : 0;
    }

    public float getAverage() {
        return full() ? u(25, 2) / 10f : 0;
    }

    public int getFuelType() {
        // Example: 0x1B gives fuel type 3, odometer type 2 and trip unit 1.
        return full() ? b[27] & 3 : 0;
    }

    public int getOdometerType() {
        return full() ? b[27] >> 2 & 3 : 0;
    }

    public int getTripUnit() {
        return full() ? b[27] >> 4 & 3 : 0;
    }
}

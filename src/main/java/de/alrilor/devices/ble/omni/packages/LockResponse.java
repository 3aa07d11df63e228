/*
 * Wraps the payload of a 0x22 reply: byte 0 is a status where zero means success, and bytes 1–4
 * and 5–8 each hold a big-endian 32-bit integer.
 */
package de.alrilor.devices.ble.omni.packages;

public class LockResponse extends BasePackage {

    public static final byte CMD = 0x22;

    /**
     * Returns a new LockResponse from the provided payload.
     *
     * @param payload Details of the LockResponse.
     */
    public LockResponse(byte[] payload) {
        this.cmd = CMD;
        this.data = payload;
    }

    public boolean getSuccess() {
        return data[0] == 0;
    }

    public boolean isLocked() {
        return getSuccess();
    }

    /**
     * Each byte is masked after shifting so that sign extension of negative bytes cannot spill
     * into higher bits; bytes 0x00, 0x00, 0x01, 0x02 give 258.
     */
    public int getUnlockTimestamp() {
        return ((data[1] << 24) & 0xff000000)
                | ((data[2] << 16) & 0x00ff0000)
                | ((data[3] << 8) & 0x0000ff00)
                | (data[4] & 0x000000ff);
    }

    public int getRideDurationInMinutes() {
        return ((data[5] << 24) & 0xff000000)
                | ((data[6] << 16) & 0x00ff0000)
                | ((data[7] << 8) & 0x0000ff00)
                | (data[8] & 0x000000ff);
    }

    @Override
    public String toString() {
        // Every getter runs here, reading up to index 8, so a payload of fewer than nine bytes
        // throws.
        return getName() + ": success(" + getSuccess() + "), unlockTimestamp(" + getUnlockTimestamp() +
                "), rideDurationInMinutes(" + getRideDurationInMinutes() + ")";
    }
}

/*
 * Wraps a 0x21 reply: byte 0 is a status where zero means success and thus unlocked, and bytes 1–4
 * form a big-endian 32-bit value.
 */
package de.alrilor.devices.ble.omni.packages;

public class UnlockResponse extends BasePackage {

    public static final byte CMD = 0x21;

    /**
     * Returns a new UnlockResponse from the provided payload.
     *
     * @param payload Details of the UnlockResponse.
     */
    public UnlockResponse(byte[] payload) {
        this.cmd = CMD;
        this.data = payload;
    }

    public boolean getSuccess() {
        return data[0] == 0;
    }

    public boolean isUnlocked() {
        return getSuccess();
    }

    public int getUnlockTimestamp() {
        return ((data[1] << 24) & 0xff000000)
                | ((data[2] << 16) & 0x00ff0000)
                | ((data[3] << 8) & 0x0000ff00)
                | (data[4] & 0x000000ff);
    }

    @Override
    public String toString() {
        // Needs at least five payload bytes, since getUnlockTimestamp reads up to index 4.
        return getName() + ": success(" + getSuccess() + "), unlockTimestamp(" + getUnlockTimestamp() + ")";
    }
}

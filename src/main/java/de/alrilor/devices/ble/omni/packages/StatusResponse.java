/*
 * Reads a 0x31 status reply: byte 0 is the lock state (0 unlocked, 1 locked, any other value
 * neither), byte 1 is the battery in tenths of a volt, and bytes 3–6 form a big-endian 32-bit
 * value.
 */
package de.alrilor.devices.ble.omni.packages;

public class StatusResponse extends BasePackage {

    public static final byte CMD = 0x31;

    /**
     * Returns a new StatusResponse from the provided payload.
     *
     * @param payload Details of the StatusResponse.
     */
    public StatusResponse(byte[] payload) {
        this.cmd = CMD;
        this.data = payload;
    }

    public boolean isUnlocked() {
        return data[0] == 0;
    }

    public boolean isLocked() {
        return data[0] == 1;
    }

    public float getBatteryVoltage() {
        // A byte of 42 gives 4.2.
        return (float) (data[1] / 10.0);
    }

    public boolean hasNotUploadedData() {
        return data[2] == 0;
    }

    public int getTimestamp() {
        return ((data[3] << 24) & 0xff000000)
                | ((data[4] << 16) & 0x00ff0000)
                | ((data[5] << 8) & 0x0000ff00)
                | (data[6] & 0x000000ff);
    }

    @Override
    public String toString() {
        // Calls every getter, so a payload shorter than seven bytes throws
        // ArrayIndexOutOfBoundsException here.
        return getName() + ": locked(" + isLocked() + "), battery(" + getBatteryVoltage() + "), hasNotUploadedData(" + hasNotUploadedData() + "), timestamp(" + getTimestamp() + ")";
    }
}

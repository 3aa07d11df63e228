package ch.landerel.ccorebtlib.bluetooth;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Parsed view of one scan result: the address, the complete local name and, when present, the
 * manufacturer data from the advertisement payload.
 */
public class ScanDiscovery {

    /**
     * The device BLE address of this device.
     */
    public String address;

    /**
     * The complete name of the device (es: CCORE2-0).
     */
    public String completeName;

    /**
     * The scan manufacturer data.
     */
    @Nullable public ScanDiscoveryManufacturerData manufacturerData;

    /**
     * Constructor, sets the manufacturer and complete data.
     * @param address The BLE address of this scanned device.
     * @param advPayload The received scan advertisement payload.
     * @throws IllegalArgumentException Thrown when the scan discovery fails.
     */
    public ScanDiscovery(String address, byte[] advPayload) throws IllegalArgumentException
    {
        // null and length check
        if (address == null || address.isEmpty()) {
            throw new IllegalArgumentException("Address has wrong format: " + address);
        }

        this.address = address;

        // A payload without a complete name record is rejected, so every constructed instance has
        // a non-null completeName.
        byte[] nameBytes = findCompleteName(advPayload);
        if (nameBytes == null) {
            throw new IllegalArgumentException("complete name is not defined");
        }
        // Decoded with the platform default charset.
        completeName = new String(nameBytes);

        // Manufacturer data is optional; a record that is too short or too long makes the
        // constructor of ScanDiscoveryManufacturerData throw, and that aborts this constructor
        // too.
        byte[] manufacturerBytes = findManufacturerBytes(advPayload);
        if(manufacturerBytes != null) {
            manufacturerData = new ScanDiscoveryManufacturerData(manufacturerBytes);
        }
    }

    /**
     * @param advPayload The scan advertisement payload.
     * @return Returns the device complete name.
     */
    @Nullable
    public final byte[] findCompleteName(byte[] advPayload) {
        // 0x09 is the advertising data type for the complete local name.
        return findData(0x09, advPayload);
    }

    /**
     * @param advPayload The scan advertisement payload.
     * @return Returns the manufacturer data.
     */
    @Nullable
    public final byte[] findManufacturerBytes(byte[] advPayload) {
        // 0xFF is the advertising data type for manufacturer specific data.
        return findData(0xFF, advPayload);
    }

    /**
     * @return The address.
     */
    public String getAddress() {
        return address;
    }

    /**
     * @return The complete device name (es: CCORE2-0).
     */
    public String getCompleteName() {
        // The additional name from the manufacturer data is appended, so this can differ from the
        // completeName field.
        return completeName + (manufacturerData != null ? manufacturerData.getAdditionalName() : "");
    }

    /**
     * @return Returns the manufacturer data.
     */
    public @Nullable ScanDiscoveryManufacturerData getManufacturerData() {
        return manufacturerData;
    }

    /**
     * @param state The data-type to be searched.
     * @param advPayload The scan advertisement payload.
     * @return Returns the specified data.
     */
    @Nullable
    public final byte[] findData(int state, byte[] advPayload) {
        int packetLength;
        int dataType;

        // Walks length-type-value records; each length byte counts the type byte plus the data
        // bytes, e.g. 05 09 'C' 'C' 'O' 'R' yields four name bytes.
        for (int i = 0; i < advPayload.length; ) {
            packetLength = (0xFF & advPayload[i++]);
            // A zero length marks the end of the significant part, and a length byte at the very
            // end has no type byte to read.
            if (packetLength == 0 || i >= advPayload.length) {
                break;
            }
            dataType = (0xFF & advPayload[i++]);
            if (dataType == 0) {
                break;
            }

            // Stops on a record that claims more bytes than remain, so the copy below never runs
            // past the array.
            if (packetLength - 1 > advPayload.length - i) {
                break;
            }

            if (dataType == state) {
                byte[] data = new byte[packetLength - 1];
                System.arraycopy(advPayload, i, data, 0, packetLength - 1);
                return data;
            }

            // Skips the data bytes of a non-matching record; the type byte was already consumed.
            i += packetLength - 1;
        }

        return null;
    }

    @NonNull
    @Override
    public String toString() {
        return getCompleteName() + " (" + getManufacturerData() + ")";
    }
}

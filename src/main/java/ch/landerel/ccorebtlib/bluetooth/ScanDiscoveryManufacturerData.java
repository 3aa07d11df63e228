package ch.landerel.ccorebtlib.bluetooth;

import androidx.annotation.NonNull;

import ch.landerel.ccorebtlib.utils.Converter;
import ch.landerel.ccorebtlib.utils.Logger;

import java.util.Arrays;

/**
 * Manufacturer data of a scan advertisement, 13 to 31 bytes, fixed fields first and an optional
 * name after byte 12.
 */
public class ScanDiscoveryManufacturerData {
    /**
     * The advertising manufacturer data protocol version. Check the specification for details.
     */
    public int version;

    /**
     * The advertising manufacturer data serial number.
     */
    public int serialNumber;

    /**
     * The vehicle id.
     */
    public int vehicleId;

    /**
     * The vehicle organisation id. Check the specification for details.
     */
    public int organisationId;

    /**
     * The manufacturer data flags. Check the specification for details.
     */
    public int flags;

    /**
     * An additional, optional name.
     */
    public String additionalName;

    /**
     * Constructor, initialize the manufacturer data.
     */
    public ScanDiscoveryManufacturerData(byte[] manufacturerData) throws IllegalArgumentException
    {
        Logger logger = Logger.Companion.getDefault();

        if(manufacturerData.length < 13) {
            logger.error("ManufacturerData", "Manufacturer data should have at least 13 bytes, has " + manufacturerData.length + " bytes.");
            throw new IllegalArgumentException("Manufacturer data is too short.");
        }

        if(manufacturerData.length > 31) {
            logger.error("ManufacturerData", "Manufacturer data should have less then or equal 31 bytes, has " + manufacturerData.length + " bytes.");
            throw new IllegalArgumentException("Manufacturer data is too long.");
        }

        // Flags sit at byte 2, between the version bytes and the serial number.
        this.flags = 0xFF & manufacturerData[2];
        // Only values 0 and 1 are known; higher values are logged but still accepted.
        if(this.flags > 0x01) {
            logger.error("ManufacturerData", "Manufacturer data has unknown flags " + this.flags);
            // continue, this is not fatal
        }

        // Field layout: bytes 0-1 version, 2 flags, 3-5 serial number, 6-9 vehicle id, 10-11
        // organisation id, 12 version patch, 13 onward additional name.
        byte[] versionBytes = Arrays.copyOfRange(manufacturerData, 0, 2);
        byte[] serialNumberBytes = Arrays.copyOfRange(manufacturerData, 3, 6);
        byte[] vehicleIdBytes = Arrays.copyOfRange(manufacturerData, 6, 10);
        byte[] organisationIdBytes = Arrays.copyOfRange(manufacturerData, 10, 12);
        byte[] versionPatchBytes = Arrays.copyOfRange(manufacturerData, 12, 13);

        byte[] additionalNameBytes = null;
        // With exactly 13 bytes there is no name and additionalName becomes the empty string,
        // never null.
        if(manufacturerData.length > 13) {
            additionalNameBytes = Arrays.copyOfRange(manufacturerData, 13, manufacturerData.length);
        }

        this.serialNumber = Converter.bytesToInt(serialNumberBytes);
        this.vehicleId = Converter.bytesToInt(vehicleIdBytes);
        this.organisationId = Converter.bytesToInt(organisationIdBytes);
        // The version field is taken from the two bytes at offset 0.
        this.version = Converter.bytesToShort(versionBytes);

        if(additionalNameBytes != null) {
            additionalName = new String(additionalNameBytes);
        } else {
            additionalName = "";
        }
    }

    /**
     * @return An additional name.
     */
    public String getAdditionalName() {
        return additionalName;
    }

    /**
     * @return Returns the manufacturer data flags.
     */
    public int getFlags() {
        return this.flags;
    }

    /**
     * @return Returns the vehicle organisation id.
     */
    public int getOrganisationId() {
        return this.organisationId;
    }

    /**
     * @return Returns the scan manufacturer data serial number.
     */
    public int getSerialNumber() {
        return serialNumber;
    }

    /**
     * @return Returns the vehicle id.
     */
    public int getVehicleId() {
        return this.vehicleId;
    }

    /**
     * @return Returns the scan manufacturer data protocol version.
     */
    public int getVersion() {
        return version;
    }

    @NonNull
    @Override
    public String toString() {
        return "ManufacturerData v" + this.getVersion() + ": serialNo " + this.getSerialNumber() + ", vehicleId " + this.vehicleId + ", organisationId " + this.organisationId + ", flags " + this.getFlags();
    }
}

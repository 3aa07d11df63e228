/*
 * Holds whether a driver mileage report is required and its purpose, decoded from JSON into a
 * Boolean and an enum. fromJSON parses via getObjectMapper() and maps a null or unreadable string
 * to null. CREATOR reads a single string from the parcel and parses it the same way.
 */
package de.torralix.fleetbutler_sdk.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.torralix.fleetbutler_sdk.special_models.BaseModel;

import java.io.IOException;
import java.util.Objects;

/**
 * A NoHardwareData as the backend sends it; unknown JSON keys are skipped.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class NoHardwareData extends BaseModel {

    /**
     * Boolean rather than boolean, so there are three states: true, false, and null when the key
     * is absent. Callers testing it must handle null.
     */
    @JsonProperty("driver_mileage_report_required")
    public Boolean driverMileageReportRequired;

    @JsonProperty("driver_mileage_report_purpose")
    public EnumNoHardwareDriverMileageReportPurpose driverMileageReportPurpose;

    @Override
    public boolean equals(Object other) {
        if (other == null || !getClass().equals(other.getClass())) return false;
        NoHardwareData o = (NoHardwareData) other;
        // Enum values compare by identity through Objects.equals, and null matches only null.
        return Objects.equals(driverMileageReportRequired, o.driverMileageReportRequired) &&
                Objects.equals(driverMileageReportPurpose, o.driverMileageReportPurpose);
    }

    /**
     * @return the model read from the JSON string, or null if the string is null or unreadable
     */
    public static NoHardwareData fromJSON(String json) {
        if (json == null) return null;
        try {
            return getObjectMapper().readValue(json, NoHardwareData.class);
        } catch (IOException e) {
            return null;
        }
    }

    public static final Parcelable.Creator<NoHardwareData> CREATOR = new Parcelable.Creator<NoHardwareData>() {
        @Override
        public NoHardwareData createFromParcel(Parcel in) {
            return fromJSON(in.readString());
        }

        @Override
        public NoHardwareData[] newArray(int size) {
            return new NoHardwareData[size];
        }
    };
}

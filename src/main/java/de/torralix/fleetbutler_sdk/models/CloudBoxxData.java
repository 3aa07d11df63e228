/*
 * Wraps a single CloudBoxxDrive read from the "drive" key of backend JSON. fromJSON parses the
 * wrapper and the nested drive together, and CREATOR rebuilds an instance from a Parcel by reading
 * one JSON string. equals defers to CloudBoxxDrive's equals.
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
 * A CloudBoxxData as the backend sends it; unknown JSON keys are skipped.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CloudBoxxData extends BaseModel {

    /**
     * Null when "drive" is absent or null in the JSON.
     */
    @JsonProperty("drive")
    public CloudBoxxDrive drive;

    @Override
    public boolean equals(Object other) {
        if (other == null || !getClass().equals(other.getClass())) return false;
        CloudBoxxData o = (CloudBoxxData) other;
        // Two wrappers whose drive is null compare equal.
        return Objects.equals(drive, o.drive);
    }

    /**
     * @return the model read from the JSON string, or null if the string is null or unreadable
     */
    public static CloudBoxxData fromJSON(String json) {
        if (json == null) return null;
        try {
            // A failure inside the nested drive surfaces here as an IOException and gives null.
            return getObjectMapper().readValue(json, CloudBoxxData.class);
        } catch (IOException e) {
            return null;
        }
    }

    public static final Parcelable.Creator<CloudBoxxData> CREATOR = new Parcelable.Creator<CloudBoxxData>() {
        @Override
        public CloudBoxxData createFromParcel(Parcel in) {
            // Reads one JSON string from the parcel; null gives null.
            return fromJSON(in.readString());
        }

        @Override
        public CloudBoxxData[] newArray(int size) {
            return new CloudBoxxData[size];
        }
    };
}

/*
 * Carries a MAC address and a device secret for a lock, parsed from backend JSON by the shared
 * mapper. A Parcel restores it by parsing a JSON string.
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
 * A AxaLockData as the backend sends it; unknown JSON keys are skipped.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AxaLockData extends BaseModel {

    @JsonProperty("mac_address")
    public String macAddress;

    @JsonProperty("device_secret")
    public String deviceSecret;

    @Override
    public boolean equals(Object other) {
        if (other == null || !getClass().equals(other.getClass())) return false;
        AxaLockData o = (AxaLockData) other;
        // Both strings are compared with Objects.equals, so two nulls match; the exact-class check
        // rules out subclasses.
        return Objects.equals(macAddress, o.macAddress) &&
                Objects.equals(deviceSecret, o.deviceSecret);
    }

    /**
     * @return the model read from the JSON string, or null if the string is null or unreadable
     */
    public static AxaLockData fromJSON(String json) {
        if (json == null) return null;
        try {
            // Any IOException from Jackson, including malformed input, turns into a null result.
            return getObjectMapper().readValue(json, AxaLockData.class);
        } catch (IOException e) {
            return null;
        }
    }

    public static final Parcelable.Creator<AxaLockData> CREATOR = new Parcelable.Creator<AxaLockData>() {
        @Override
        public AxaLockData createFromParcel(Parcel in) {
            // The parcel must hold this model as one JSON string; null or bad text yields null.
            return fromJSON(in.readString());
        }

        @Override
        public AxaLockData[] newArray(int size) {
            return new AxaLockData[size];
        }
    };
}

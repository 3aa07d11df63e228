/*
 * Holds a status string and a token string that Jackson reads from the status and token keys.
 * fromJSON turns text into an instance, and CREATOR does the same for a Parcel by reading one
 * string and parsing it. A parcel that carries anything other than a readable JSON object
 * therefore gives null. equals compares the two strings.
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
 * A DigitalLicenseCheckSdkPayloadJumioKyxWorkflow as the backend sends it; unknown JSON keys are skipped.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DigitalLicenseCheckSdkPayloadJumioKyxWorkflow extends BaseModel {

    /**
     * status is a plain String, not an enum, so any value the backend sends is kept as it is,
     * without the logging and null mapping the enum types apply to unknown values.
     */
    @JsonProperty("status")
    public String status;

    @JsonProperty("token")
    public String token;

    @Override
    public boolean equals(Object other) {
        if (other == null || !getClass().equals(other.getClass())) return false;
        DigitalLicenseCheckSdkPayloadJumioKyxWorkflow o = (DigitalLicenseCheckSdkPayloadJumioKyxWorkflow) other;
        // Status and token must both match exactly, case included, for two payloads to be equal.
        return Objects.equals(status, o.status) &&
                Objects.equals(token, o.token);
    }

    /**
     * @return the model read from the JSON string, or null if the string is null or unreadable
     */
    public static DigitalLicenseCheckSdkPayloadJumioKyxWorkflow fromJSON(String json) {
        if (json == null) return null;
        try {
            return getObjectMapper().readValue(json, DigitalLicenseCheckSdkPayloadJumioKyxWorkflow.class);
        } catch (IOException e) {
            return null;
        }
    }

    public static final Parcelable.Creator<DigitalLicenseCheckSdkPayloadJumioKyxWorkflow> CREATOR = new Parcelable.Creator<DigitalLicenseCheckSdkPayloadJumioKyxWorkflow>() {
        @Override
        public DigitalLicenseCheckSdkPayloadJumioKyxWorkflow createFromParcel(Parcel in) {
            return fromJSON(in.readString());
        }

        @Override
        public DigitalLicenseCheckSdkPayloadJumioKyxWorkflow[] newArray(int size) {
            return new DigitalLicenseCheckSdkPayloadJumioKyxWorkflow[size];
        }
    };
}

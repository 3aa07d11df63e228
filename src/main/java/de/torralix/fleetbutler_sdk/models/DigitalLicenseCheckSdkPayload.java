package de.torralix.fleetbutler_sdk.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.torralix.fleetbutler_sdk.special_models.BaseModel;

import java.io.IOException;

/**
 * Unknown keys are dropped, so other provider keys next to jumio_kyx do not cause a parse failure.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DigitalLicenseCheckSdkPayload extends BaseModel {

    @JsonProperty("jumio_kyx")
    public DigitalLicenseCheckSdkPayloadJumioKyx jumioKyx;

    /**
     * Constructs a new DigitalLicenseCheckSdkPayload with every field set to its default (null) value
     */
    public DigitalLicenseCheckSdkPayload() {
    }

    /**
     * Returns if another object is not null and is of the same class
     * as this model and every field has the same value
     *
     * @param otherObject the model that will be compared against this model
     * @return true if both models are the same
     */
    @Override
    public boolean equals(Object otherObject) {
        // Exact class match rather than instanceof keeps equals symmetric with subclasses.
        if (otherObject == null || !getClass().equals(otherObject.getClass())) return false;

        DigitalLicenseCheckSdkPayload other = (DigitalLicenseCheckSdkPayload) otherObject;
        // Equal when both jumioKyx are null or both are equal by their own equals.
        return (
                ((jumioKyx == null && other.jumioKyx == null) || (jumioKyx != null && jumioKyx.equals(other.jumioKyx)))
        );
    }

    /**
     * Creates a model from a json String
     *
     * @param jsonString the jsonString that the model should be build from
     * @return the new created model (null if everything went wrong or
     * the jsonString was null)
     */
    public static DigitalLicenseCheckSdkPayload fromJSON(String jsonString) {
        // Null input returns null directly.
        if (jsonString == null) return null;
        DigitalLicenseCheckSdkPayload out = null;
        try {
            // Parse errors are swallowed, so a bad payload surfaces only as a null return.
            out = getObjectMapper().readValue(jsonString, DigitalLicenseCheckSdkPayload.class);
        } catch (IOException e) {
            // Ignore
        }
        return out;
    }

    /**
     * A creator for DigitalLicenseCheckSdkPayload that is needed if you want to make a model Parcelable
     */
    public static final Parcelable.Creator<DigitalLicenseCheckSdkPayload> CREATOR =
            new Parcelable.Creator<DigitalLicenseCheckSdkPayload>() {
                public DigitalLicenseCheckSdkPayload createFromParcel(Parcel in) {
                    // The parcel stores the model as one JSON string; a null string gives a null
                    // payload.
                    String json = in.readString();
                    DigitalLicenseCheckSdkPayload ret = null;
                    if (json != null) ret = DigitalLicenseCheckSdkPayload.fromJSON(json);
                    return ret;
                }

                public DigitalLicenseCheckSdkPayload[] newArray(int size) {
                    return new DigitalLicenseCheckSdkPayload[size];
                }
            };
}

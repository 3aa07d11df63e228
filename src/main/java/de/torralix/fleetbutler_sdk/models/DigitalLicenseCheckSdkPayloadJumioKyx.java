package de.torralix.fleetbutler_sdk.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.torralix.fleetbutler_sdk.special_models.BaseModel;

import java.io.IOException;

/**
 * Ignoring unknown keys lets the payload carry workflow kinds beyond these two without failing.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DigitalLicenseCheckSdkPayloadJumioKyx extends BaseModel {

    /**
     * Both workflows share one type, so the same parsing and equality rules apply to each; either
     * may be null.
     */
    @JsonProperty("license_workflow")
    public DigitalLicenseCheckSdkPayloadJumioKyxWorkflow licenseWorkflow;

    @JsonProperty("id_workflow")
    public DigitalLicenseCheckSdkPayloadJumioKyxWorkflow idWorkflow;

    /**
     * Constructs a new DigitalLicenseCheckSdkPayloadJumioKyx with every field set to its default (null) value
     */
    public DigitalLicenseCheckSdkPayloadJumioKyx() {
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
        // Exact class match keeps equals symmetric with any subclass.
        if (otherObject == null || !getClass().equals(otherObject.getClass())) return false;

        DigitalLicenseCheckSdkPayloadJumioKyx other = (DigitalLicenseCheckSdkPayloadJumioKyx) otherObject;
        // Both workflows must match, null to null or equal by value, for the models to be equal.
        return (
                ((licenseWorkflow == null && other.licenseWorkflow == null) || (licenseWorkflow != null && licenseWorkflow.equals(other.licenseWorkflow))) &&
                        ((idWorkflow == null && other.idWorkflow == null) || (idWorkflow != null && idWorkflow.equals(other.idWorkflow)))
        );
    }

    /**
     * Creates a model from a json String
     *
     * @param jsonString the jsonString that the model should be build from
     * @return the new created model (null if everything went wrong or
     * the jsonString was null)
     */
    public static DigitalLicenseCheckSdkPayloadJumioKyx fromJSON(String jsonString) {
        // Null input returns null before the object mapper is used.
        if (jsonString == null) return null;
        DigitalLicenseCheckSdkPayloadJumioKyx out = null;
        try {
            // Malformed JSON or mismatched field types are caught below and turn into a null
            // return.
            out = getObjectMapper().readValue(jsonString, DigitalLicenseCheckSdkPayloadJumioKyx.class);
        } catch (IOException e) {
            // Ignore
        }
        return out;
    }

    /**
     * A creator for DigitalLicenseCheckSdkPayloadJumioKyx that is needed if you want to make a model Parcelable
     */
    public static final Parcelable.Creator<DigitalLicenseCheckSdkPayloadJumioKyx> CREATOR =
            new Parcelable.Creator<DigitalLicenseCheckSdkPayloadJumioKyx>() {
                public DigitalLicenseCheckSdkPayloadJumioKyx createFromParcel(Parcel in) {
                    // The model travels through the parcel as one JSON string and is rebuilt with
                    // fromJSON.
                    String json = in.readString();
                    DigitalLicenseCheckSdkPayloadJumioKyx ret = null;
                    // A null string in the parcel yields null rather than an empty model.
                    if (json != null) ret = DigitalLicenseCheckSdkPayloadJumioKyx.fromJSON(json);
                    return ret;
                }

                public DigitalLicenseCheckSdkPayloadJumioKyx[] newArray(int size) {
                    return new DigitalLicenseCheckSdkPayloadJumioKyx[size];
                }
            };
}

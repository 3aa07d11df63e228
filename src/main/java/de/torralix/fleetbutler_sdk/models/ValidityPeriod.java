/*
 * Holds only a preformatted text for a validity period, taken as it is from backend JSON, with no
 * date parsing here. fromJSON and the Parcel creator both produce it from a JSON string.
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
 * A ValidityPeriod as the backend sends it; unknown JSON keys are skipped.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ValidityPeriod extends BaseModel {

    /**
     * A display string as sent; equals compares it exactly, so case and whitespace count.
     */
    @JsonProperty("formatted")
    public String formatted;

    @Override
    public boolean equals(Object other) {
        if (other == null || !getClass().equals(other.getClass())) return false;
        ValidityPeriod o = (ValidityPeriod) other;
        return Objects.equals(formatted, o.formatted);
    }

    /**
     * @return the model read from the JSON string, or null if the string is null or unreadable
     */
    public static ValidityPeriod fromJSON(String json) {
        if (json == null) return null;
        try {
            // An object without a formatted key still parses, and leaves the field null.
            return getObjectMapper().readValue(json, ValidityPeriod.class);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * The parcel holds the model as one JSON string, which is parsed again on read.
     */
    public static final Parcelable.Creator<ValidityPeriod> CREATOR = new Parcelable.Creator<ValidityPeriod>() {
        @Override
        public ValidityPeriod createFromParcel(Parcel in) {
            return fromJSON(in.readString());
        }

        @Override
        public ValidityPeriod[] newArray(int size) {
            return new ValidityPeriod[size];
        }
    };
}

/*
 * Pairs a requirement name with its actual value, both strings parsed from JSON. fromJSON is the
 * only way in, and it returns null for a null or unparsable string. CREATOR reads one string from
 * the parcel and passes it straight to fromJSON.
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
 * A MissingReturnRequirement as the backend sends it; unknown JSON keys are skipped.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class MissingReturnRequirement extends BaseModel {

    @JsonProperty("name")
    public String name;

    /**
     * equals compares this as text, so "1" and "1.0" are unequal.
     */
    @JsonProperty("actual_value")
    public String actualValue;

    @Override
    public boolean equals(Object other) {
        if (other == null || !getClass().equals(other.getClass())) return false;
        MissingReturnRequirement o = (MissingReturnRequirement) other;
        // Both fields must match. Two null names with equal values count as equal.
        return Objects.equals(name, o.name) &&
                Objects.equals(actualValue, o.actualValue);
    }

    /**
     * @return the model read from the JSON string, or null if the string is null or unreadable
     */
    public static MissingReturnRequirement fromJSON(String json) {
        if (json == null) return null;
        try {
            return getObjectMapper().readValue(json, MissingReturnRequirement.class);
        } catch (IOException e) {
            return null;
        }
    }

    public static final Parcelable.Creator<MissingReturnRequirement> CREATOR = new Parcelable.Creator<MissingReturnRequirement>() {
        @Override
        public MissingReturnRequirement createFromParcel(Parcel in) {
            // A null from fromJSON is passed on as the created object, so readers of the parcel
            // must allow a null entry.
            return fromJSON(in.readString());
        }

        @Override
        public MissingReturnRequirement[] newArray(int size) {
            return new MissingReturnRequirement[size];
        }
    };
}

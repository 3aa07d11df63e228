/*
 * Pairs a value with its source, as sent by the backend under "value" and "source". fromJSON
 * parses both in one readValue call, and CREATOR rebuilds an instance from a Parcel by reading one
 * JSON string. equals requires both value and source to match.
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
 * A CruisingRange as the backend sends it; unknown JSON keys are skipped.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CruisingRange extends BaseModel {

    /**
     * Typed as Currency, so it is read from a JSON object with that class's "cents" and
     * "formatted" keys.
     */
    @JsonProperty("value")
    public Currency value;

    /**
     * Enum constant mapped from "source"; null when the key is absent.
     */
    @JsonProperty("source")
    public EnumCruisingRangeSource source;

    @Override
    public boolean equals(Object other) {
        if (other == null || !getClass().equals(other.getClass())) return false;
        CruisingRange o = (CruisingRange) other;
        // The same value from two different sources is unequal.
        return Objects.equals(value, o.value) &&
                Objects.equals(source, o.source);
    }

    /**
     * @return the model read from the JSON string, or null if the string is null or unreadable
     */
    public static CruisingRange fromJSON(String json) {
        if (json == null) return null;
        try {
            // Only IOException is caught; runtime exceptions pass through.
            return getObjectMapper().readValue(json, CruisingRange.class);
        } catch (IOException e) {
            return null;
        }
    }

    public static final Parcelable.Creator<CruisingRange> CREATOR = new Parcelable.Creator<CruisingRange>() {
        @Override
        public CruisingRange createFromParcel(Parcel in) {
            // The parcel must hold the model as one JSON string.
            return fromJSON(in.readString());
        }

        @Override
        public CruisingRange[] newArray(int size) {
            return new CruisingRange[size];
        }
    };
}

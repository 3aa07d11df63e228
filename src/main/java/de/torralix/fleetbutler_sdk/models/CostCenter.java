/*
 * Identifies a cost center from backend JSON by id and name. fromJSON parses it, and CREATOR
 * rebuilds an instance from a Parcel by reading one JSON string and passing it to fromJSON. equals
 * compares both fields by value.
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
 * A CostCenter as the backend sends it; unknown JSON keys are skipped.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CostCenter extends BaseModel {

    /**
     * Null when "id" is absent; numbers outside the int range fail the whole parse.
     */
    @JsonProperty("id")
    public Integer id;

    @JsonProperty("name")
    public String name;

    @Override
    public boolean equals(Object other) {
        if (other == null || !getClass().equals(other.getClass())) return false;
        CostCenter o = (CostCenter) other;
        // Both id and name must match: centers with id 4 and names "A" and "B" are unequal.
        return Objects.equals(id, o.id) &&
                Objects.equals(name, o.name);
    }

    /**
     * @return the model read from the JSON string, or null if the string is null or unreadable
     */
    public static CostCenter fromJSON(String json) {
        if (json == null) return null;
        try {
            // Returns null on IOException; runtime exceptions from reading propagate.
            return getObjectMapper().readValue(json, CostCenter.class);
        } catch (IOException e) {
            return null;
        }
    }

    public static final Parcelable.Creator<CostCenter> CREATOR = new Parcelable.Creator<CostCenter>() {
        @Override
        public CostCenter createFromParcel(Parcel in) {
            // Reads one JSON string from the parcel; null gives null.
            return fromJSON(in.readString());
        }

        @Override
        public CostCenter[] newArray(int size) {
            return new CostCenter[size];
        }
    };
}

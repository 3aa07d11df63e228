/*
 * Holds a named area with a center location, parsed from backend JSON by the shared mapper. It is
 * rebuilt from a Parcel by parsing a JSON string again.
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
 * A Area as the backend sends it; unknown JSON keys are skipped.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Area extends BaseModel {

    @JsonProperty("id")
    public Integer id;

    @JsonProperty("name")
    public String name;

    @JsonProperty("center")
    public Location center;

    @Override
    public boolean equals(Object other) {
        if (other == null || !getClass().equals(other.getClass())) return false;
        Area o = (Area) other;
        // center is compared through Location.equals; all fields use Objects.equals, so two nulls
        // count as equal.
        return Objects.equals(id, o.id) &&
                Objects.equals(name, o.name) &&
                Objects.equals(center, o.center);
    }

    /**
     * @return the model read from the JSON string, or null if the string is null or unreadable
     */
    public static Area fromJSON(String json) {
        if (json == null) return null;
        try {
            // Malformed or mismatched JSON throws an IOException here, which is turned into null.
            return getObjectMapper().readValue(json, Area.class);
        } catch (IOException e) {
            return null;
        }
    }

    public static final Parcelable.Creator<Area> CREATOR = new Parcelable.Creator<Area>() {
        @Override
        public Area createFromParcel(Parcel in) {
            // The parcel is expected to hold this model as one JSON string; null or unreadable
            // text gives null.
            return fromJSON(in.readString());
        }

        @Override
        public Area[] newArray(int size) {
            return new Area[size];
        }
    };
}

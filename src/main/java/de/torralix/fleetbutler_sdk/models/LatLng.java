/*
 * Represents one latitude/longitude pair parsed from JSON. It is the element type of
 * Location.polygon, so its equals drives polygon comparison there. Parcels carry it as a JSON
 * string that CREATOR passes to fromJSON.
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
 * A LatLng as the backend sends it; unknown JSON keys are skipped.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class LatLng extends BaseModel {

    /**
     * Float, not float, so a missing lat stays null.
     */
    @JsonProperty("lat")
    public Float lat;

    @JsonProperty("lng")
    public Float lng;

    @Override
    public boolean equals(Object other) {
        if (other == null || !getClass().equals(other.getClass())) return false;
        LatLng o = (LatLng) other;
        // Float.equals compares bit patterns, so NaN matches NaN but 0.0f and -0.0f differ.
        return Objects.equals(lat, o.lat) &&
                Objects.equals(lng, o.lng);
    }

    /**
     * @return the model read from the JSON string, or null if the string is null or unreadable
     */
    public static LatLng fromJSON(String json) {
        if (json == null) return null;
        try {
            return getObjectMapper().readValue(json, LatLng.class);
        } catch (IOException e) {
            return null;
        }
    }

    public static final Parcelable.Creator<LatLng> CREATOR = new Parcelable.Creator<LatLng>() {
        @Override
        public LatLng createFromParcel(Parcel in) {
            return fromJSON(in.readString());
        }

        @Override
        public LatLng[] newArray(int size) {
            return new LatLng[size];
        }
    };
}

/*
 * Describes a charging station from backend JSON by id, name and Location. fromJSON builds it, the
 * nested Location included, in one readValue call. CREATOR rebuilds an instance from a Parcel by
 * reading one JSON string. equals compares all three fields, so ChargingStationResponse lists
 * compare station by station through it.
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
 * A ChargingStation as the backend sends it; unknown JSON keys are skipped.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ChargingStation extends BaseModel {

    /**
     * Null when "id" is missing; a value outside the int range fails the parse.
     */
    @JsonProperty("id")
    public Integer id;

    @JsonProperty("name")
    public String name;

    /**
     * Nested Location, compared with Location's own equals below.
     */
    @JsonProperty("location")
    public Location location;

    @Override
    public boolean equals(Object other) {
        if (other == null || !getClass().equals(other.getClass())) return false;
        ChargingStation o = (ChargingStation) other;
        // Every field must match; stations with equal ids but different names are unequal.
        return Objects.equals(id, o.id) &&
                Objects.equals(name, o.name) &&
                Objects.equals(location, o.location);
    }

    /**
     * @return the model read from the JSON string, or null if the string is null or unreadable
     */
    public static ChargingStation fromJSON(String json) {
        if (json == null) return null;
        try {
            // Only IOException becomes null; other exceptions reach the caller.
            return getObjectMapper().readValue(json, ChargingStation.class);
        } catch (IOException e) {
            return null;
        }
    }

    public static final Parcelable.Creator<ChargingStation> CREATOR = new Parcelable.Creator<ChargingStation>() {
        @Override
        public ChargingStation createFromParcel(Parcel in) {
            // Expects the parcel to hold one JSON string for the station.
            return fromJSON(in.readString());
        }

        @Override
        public ChargingStation[] newArray(int size) {
            return new ChargingStation[size];
        }
    };
}

/*
 * Describes a parking spot with an id, a name, coordinates, street address parts and a distance,
 * decoded from JSON. fromJSON is the parse path and returns null on a null or unreadable string.
 * CREATOR feeds the single string it reads from the parcel into fromJSON. equals compares all nine
 * fields.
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
 * A Parking as the backend sends it; unknown JSON keys are skipped.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Parking extends BaseModel {

    @JsonProperty("id")
    public Integer id;

    @JsonProperty("name")
    public String name;

    @JsonProperty("lat")
    public Float lat;

    @JsonProperty("lng")
    public Float lng;

    @JsonProperty("street")
    public String street;

    /**
     * A String, so values such as "12a" survive. equals compares it as exact text.
     */
    @JsonProperty("street_number")
    public String streetNumber;

    /**
     * Kept as text, which preserves leading zeros: "01067" stays distinct from "1067".
     */
    @JsonProperty("zipcode")
    public String zipcode;

    @JsonProperty("town")
    public String town;

    /**
     * Part of equals, so two parsings of the same spot with different distances are unequal.
     */
    @JsonProperty("distance")
    public Float distance;

    @Override
    public boolean equals(Object other) {
        if (other == null || !getClass().equals(other.getClass())) return false;
        Parking o = (Parking) other;
        // Float fields compare by bit pattern through Float.equals.
        return Objects.equals(id, o.id) &&
                Objects.equals(name, o.name) &&
                Objects.equals(lat, o.lat) &&
                Objects.equals(lng, o.lng) &&
                Objects.equals(street, o.street) &&
                Objects.equals(streetNumber, o.streetNumber) &&
                Objects.equals(zipcode, o.zipcode) &&
                Objects.equals(town, o.town) &&
                Objects.equals(distance, o.distance);
    }

    /**
     * @return the model read from the JSON string, or null if the string is null or unreadable
     */
    public static Parking fromJSON(String json) {
        if (json == null) return null;
        try {
            return getObjectMapper().readValue(json, Parking.class);
        } catch (IOException e) {
            return null;
        }
    }

    public static final Parcelable.Creator<Parking> CREATOR = new Parcelable.Creator<Parking>() {
        @Override
        public Parking createFromParcel(Parcel in) {
            return fromJSON(in.readString());
        }

        @Override
        public Parking[] newArray(int size) {
            return new Parking[size];
        }
    };
}

/*
 * Describes one stop of a carpool trip as parsed from backend JSON: an arrival time, the
 * CarpoolUser at the stop and a Location. The nested user and location are built by the same
 * fromJSON parse, and CREATOR restores an instance by reading one JSON string from a Parcel.
 * CarpoolTrip keeps these in its stops list, so this equals decides whether two trips' stops
 * match.
 */
package de.torralix.fleetbutler_sdk.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.torralix.fleetbutler_sdk.special_models.BaseModel;

import java.io.IOException;
import java.util.Calendar;
import java.util.Objects;

/**
 * A CarpoolStop as the backend sends it; unknown JSON keys are skipped.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CarpoolStop extends BaseModel {

    /**
     * Calendar.equals compares both the instant and the calendar settings such as time zone, so
     * one moment held in two different zones makes two stops unequal.
     */
    @JsonProperty("arrival_time")
    public Calendar arrivalTime;

    /**
     * Nested CarpoolUser; its own equals is applied in the comparison below.
     */
    @JsonProperty("user")
    public CarpoolUser user;

    @JsonProperty("location")
    public Location location;

    @Override
    public boolean equals(Object other) {
        if (other == null || !getClass().equals(other.getClass())) return false;
        CarpoolStop o = (CarpoolStop) other;
        // All three fields must match; a stop whose user is null equals another only if that one's
        // user is also null.
        return Objects.equals(arrivalTime, o.arrivalTime) &&
                Objects.equals(user, o.user) &&
                Objects.equals(location, o.location);
    }

    /**
     * @return the model read from the JSON string, or null if the string is null or unreadable
     */
    public static CarpoolStop fromJSON(String json) {
        if (json == null) return null;
        try {
            // Any IOException, including one raised while parsing the nested user or location,
            // turns into a null result.
            return getObjectMapper().readValue(json, CarpoolStop.class);
        } catch (IOException e) {
            return null;
        }
    }

    public static final Parcelable.Creator<CarpoolStop> CREATOR = new Parcelable.Creator<CarpoolStop>() {
        @Override
        public CarpoolStop createFromParcel(Parcel in) {
            // Reads exactly one string from the parcel and parses it as JSON.
            return fromJSON(in.readString());
        }

        @Override
        public CarpoolStop[] newArray(int size) {
            return new CarpoolStop[size];
        }
    };
}

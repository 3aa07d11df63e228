/*
 * Represents a carpool participant parsed from backend JSON: id, name, phone, role and a
 * one-time-trip flag. fromJSON turns a JSON string into an instance, and CREATOR rebuilds one from
 * a Parcel by reading a single string and passing it to fromJSON. equals compares all five fields;
 * CarpoolStop relies on it when comparing stops.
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
 * A CarpoolUser as the backend sends it; unknown JSON keys are skipped.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CarpoolUser extends BaseModel {

    /**
     * Boxed Integer, null when "id" is absent; a number outside the int range fails the whole
     * parse.
     */
    @JsonProperty("id")
    public Integer id;

    @JsonProperty("name")
    public String name;

    /**
     * Kept as the raw string from the JSON; nothing here parses or normalises it, so equals
     * compares the text exactly.
     */
    @JsonProperty("phone")
    public String phone;

    /**
     * Enum constant mapped from "user_role"; null when the key is missing.
     */
    @JsonProperty("user_role")
    public EnumCarpoolUserRole userRole;

    /**
     * Three-state: true, false or null; equals treats null and false as different.
     */
    @JsonProperty("is_one_time_trip")
    public Boolean isOneTimeTrip;

    @Override
    public boolean equals(Object other) {
        if (other == null || !getClass().equals(other.getClass())) return false;
        CarpoolUser o = (CarpoolUser) other;
        // Two users with the same id but different names or phones are not equal, because every
        // field is compared.
        return Objects.equals(id, o.id) &&
                Objects.equals(name, o.name) &&
                Objects.equals(phone, o.phone) &&
                Objects.equals(userRole, o.userRole) &&
                Objects.equals(isOneTimeTrip, o.isOneTimeTrip);
    }

    /**
     * @return the model read from the JSON string, or null if the string is null or unreadable
     */
    public static CarpoolUser fromJSON(String json) {
        if (json == null) return null;
        try {
            // Returns null on IOException; other exceptions from reading are not caught.
            return getObjectMapper().readValue(json, CarpoolUser.class);
        } catch (IOException e) {
            return null;
        }
    }

    public static final Parcelable.Creator<CarpoolUser> CREATOR = new Parcelable.Creator<CarpoolUser>() {
        @Override
        public CarpoolUser createFromParcel(Parcel in) {
            // Reads one JSON string from the parcel; null in gives null out.
            return fromJSON(in.readString());
        }

        @Override
        public CarpoolUser[] newArray(int size) {
            return new CarpoolUser[size];
        }
    };
}

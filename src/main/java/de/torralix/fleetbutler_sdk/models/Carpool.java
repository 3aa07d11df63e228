/*
 * Models a recurring shared ride: a direction, origin and destination addresses, a seat total, a
 * search flag, operation days, a sample trip, a user list and a trip list. All nested values are
 * built in one Jackson parse by fromJSON, which uses the shared object mapper and returns null on
 * null or unreadable input. CREATOR restores a carpool by reading one JSON string from a parcel.
 * equals compares all ten fields.
 */
package de.torralix.fleetbutler_sdk.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.torralix.fleetbutler_sdk.special_models.BaseModel;

import java.io.IOException;
import java.util.List;
import java.util.Objects;

/**
 * A Carpool as the backend sends it; unknown JSON keys are skipped.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Carpool extends BaseModel {

    @JsonProperty("id")
    public Integer id;

    @JsonProperty("direction")
    public EnumCarpoolDirection direction;

    /**
     * Origin and destination both use Location. Swapping them changes equality, because each is
     * compared with its counterpart only.
     */
    @JsonProperty("origin_address")
    public Location originAddress;

    @JsonProperty("destination_address")
    public Location destinationAddress;

    /**
     * A missing key leaves this null, not 0, so check it before doing any seat arithmetic.
     */
    @JsonProperty("total_seats")
    public Integer totalSeats;

    @JsonProperty("member_search_active")
    public Boolean memberSearchActive;

    @JsonProperty("days")
    public CarpoolOperationDays days;

    /**
     * tripSample is a lone CarpoolTrip kept apart from the trips list. It is compared on its own
     * and is not looked up in the list.
     */
    @JsonProperty("trip_sample")
    public CarpoolTrip tripSample;

    @JsonProperty("users")
    public List<CarpoolUser> users;

    /**
     * The users and trips lists keep the backend's order, and equals depends on that order.
     */
    @JsonProperty("trips")
    public List<CarpoolTrip> trips;

    @Override
    public boolean equals(Object other) {
        if (other == null || !getClass().equals(other.getClass())) return false;
        Carpool o = (Carpool) other;
        // All ten fields take part. A carpool whose trips list is empty does not equal one whose
        // list is null.
        return Objects.equals(id, o.id) &&
                Objects.equals(direction, o.direction) &&
                Objects.equals(originAddress, o.originAddress) &&
                Objects.equals(destinationAddress, o.destinationAddress) &&
                Objects.equals(totalSeats, o.totalSeats) &&
                Objects.equals(memberSearchActive, o.memberSearchActive) &&
                Objects.equals(days, o.days) &&
                Objects.equals(tripSample, o.tripSample) &&
                Objects.equals(users, o.users) &&
                Objects.equals(trips, o.trips);
    }

    /**
     * @return the model read from the JSON string, or null if the string is null or unreadable
     */
    public static Carpool fromJSON(String json) {
        if (json == null) return null;
        try {
            // A failure in any nested user, trip, address or day set makes the whole call return
            // null rather than a partial carpool.
            return getObjectMapper().readValue(json, Carpool.class);
        } catch (IOException e) {
            return null;
        }
    }

    public static final Parcelable.Creator<Carpool> CREATOR = new Parcelable.Creator<Carpool>() {
        @Override
        public Carpool createFromParcel(Parcel in) {
            // Expects the parcel to hold the carpool's full JSON as a single string.
            return fromJSON(in.readString());
        }

        @Override
        public Carpool[] newArray(int size) {
            return new Carpool[size];
        }
    };
}

/*
 * Models one carpool trip from backend JSON: id, departure and arrival times, trip state, the
 * caller's participation, an ordered list of CarpoolStop and a list of cancelled user ids.
 * fromJSON parses the trip together with every nested stop and user in one pass, so a bad stop
 * makes the whole trip null. CREATOR restores a trip from a Parcel by reading one JSON string.
 * equals compares every field, including the lists element by element.
 */
package de.torralix.fleetbutler_sdk.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.torralix.fleetbutler_sdk.special_models.BaseModel;

import java.io.IOException;
import java.util.Calendar;
import java.util.List;
import java.util.Objects;

/**
 * A CarpoolTrip as the backend sends it; unknown JSON keys are skipped.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CarpoolTrip extends BaseModel {

    @JsonProperty("id")
    public Integer id;

    /**
     * Calendar, so equality depends on time zone and calendar settings as well as the instant.
     */
    @JsonProperty("departure_time")
    public Calendar departureTime;

    @JsonProperty("arrival_time")
    public Calendar arrivalTime;

    /**
     * Enum constant chosen by the mapper from the "state" value; null when the key is missing.
     */
    @JsonProperty("state")
    public EnumCarpoolTripState state;

    @JsonProperty("user_participation")
    public EnumCarpoolTripParticipation userParticipation;

    /**
     * Ordered list; List.equals compares element by element in order, so the same stops in another
     * order make two trips unequal.
     */
    @JsonProperty("stops")
    public List<CarpoolStop> stops;

    /**
     * Order-sensitive in equals: [3, 7] and [7, 3] compare as different. An empty list and a
     * missing key (null) also compare as different.
     */
    @JsonProperty("cancelled_user_ids")
    public List<Integer> cancelledUserIds;

    @Override
    public boolean equals(Object other) {
        if (other == null || !getClass().equals(other.getClass())) return false;
        CarpoolTrip o = (CarpoolTrip) other;
        // Equal ids alone are not enough; every field must match for two trips to be equal.
        return Objects.equals(id, o.id) &&
                Objects.equals(departureTime, o.departureTime) &&
                Objects.equals(arrivalTime, o.arrivalTime) &&
                Objects.equals(state, o.state) &&
                Objects.equals(userParticipation, o.userParticipation) &&
                Objects.equals(stops, o.stops) &&
                Objects.equals(cancelledUserIds, o.cancelledUserIds);
    }

    /**
     * @return the model read from the JSON string, or null if the string is null or unreadable
     */
    public static CarpoolTrip fromJSON(String json) {
        if (json == null) return null;
        try {
            // Only IOException is caught; runtime exceptions from reading propagate.
            return getObjectMapper().readValue(json, CarpoolTrip.class);
        } catch (IOException e) {
            return null;
        }
    }

    public static final Parcelable.Creator<CarpoolTrip> CREATOR = new Parcelable.Creator<CarpoolTrip>() {
        @Override
        public CarpoolTrip createFromParcel(Parcel in) {
            // The parcel must contain the trip as one JSON string.
            return fromJSON(in.readString());
        }

        @Override
        public CarpoolTrip[] newArray(int size) {
            return new CarpoolTrip[size];
        }
    };
}

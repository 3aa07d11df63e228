/*
 * Bundles the current user's running bookings and reservations from Graphiti, using the same
 * element types GraphitiVehicle carries. It crosses parcels as a JSON string that createFromParcel
 * gives to fromJSON, which parses it with BaseModel's shared mapper and yields null on failure.
 */
package de.torralix.fleetbutler.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.torralix.fleetbutler_sdk.special_models.BaseModel;

import java.io.IOException;
import java.util.List;

/**
 * The current user's running bookings and reservations.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class UserStatus extends BaseModel {

    /**
     * Stays null when the body has no bookings key, which is different from an empty list in
     * equals.
     */
    @JsonProperty("bookings")
    public List<GraphitiBooking> bookings;

    @JsonProperty("reservations")
    public List<VehicleReservation> reservations;

    public static final Parcelable.Creator<UserStatus> CREATOR = new Parcelable.Creator<UserStatus>() {
        @Override
        public UserStatus createFromParcel(Parcel source) {
            // The parcel holds the object as JSON; a null string yields a null element.
            String jsonString = source.readString();
            // Only a non-null string reaches fromJSON; a null entry in the parcel gives a null
            // element.
            if (jsonString != null) {
                return fromJSON(jsonString);
            }
            return null;
        }

        @Override
        public UserStatus[] newArray(int size) {
            return new UserStatus[size];
        }
    };

    @Override
    public boolean equals(Object otherObject) {
        if (otherObject == null || !getClass().equals(otherObject.getClass())) {
            return false;
        }
        UserStatus compareObject = (UserStatus) otherObject;
        // Both lists compare through List.equals, so element order matters and each element's own
        // equals decides a match; null against null matches, null against [] does not.
        return (this.bookings == null && compareObject.bookings == null || this.bookings != null && this.bookings.equals(compareObject.bookings)) &&
                (this.reservations == null && compareObject.reservations == null || this.reservations != null && this.reservations.equals(compareObject.reservations));
    }

    /**
     * Null input and any IOException both produce null.
     */
    public static UserStatus fromJSON(String jsonString) {
        if (jsonString == null) return null;
        try {
            return BaseModel.getObjectMapper().readValue(jsonString, UserStatus.class);
        } catch (IOException e) {
            return null;
        }
    }
}

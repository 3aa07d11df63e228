/*
 * Models a reservation of a vehicle: its id, the car's id, whether it is private, and a from-until
 * window. Reservations appear in lists on both GraphitiVehicle and UserStatus. Parcels carry one
 * as a JSON string that createFromParcel passes to fromJSON, parsed by BaseModel's shared mapper.
 */
package de.torralix.fleetbutler.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.torralix.fleetbutler_sdk.special_models.BaseModel;

import java.io.IOException;
import java.util.Calendar;

/**
 * A reservation of a free-floating vehicle.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class VehicleReservation extends BaseModel {

    @JsonProperty("id")
    public String id;

    /**
     * A string like GraphitiVehicle.id, so a reservation can be matched to a vehicle by comparing
     * the two with equals.
     */
    @JsonProperty("car_id")
    public String carId;

    /**
     * Boxed, so null means the body left it out, distinct from false.
     */
    @JsonProperty("is_private")
    public Boolean isPrivate;

    /**
     * Calendar values, so equals below compares them with Calendar.equals, which checks the time
     * zone and other calendar settings as well as the instant.
     */
    @JsonProperty("from")
    public Calendar from;

    @JsonProperty("until")
    public Calendar until;

    public static final Parcelable.Creator<VehicleReservation> CREATOR = new Parcelable.Creator<VehicleReservation>() {
        @Override
        public VehicleReservation createFromParcel(Parcel source) {
            // The parcel holds the object as JSON; a null string yields a null element.
            String jsonString = source.readString();
            if (jsonString != null) {
                return fromJSON(jsonString);
            }
            return null;
        }

        @Override
        public VehicleReservation[] newArray(int size) {
            return new VehicleReservation[size];
        }
    };

    @Override
    public boolean equals(Object otherObject) {
        if (otherObject == null || !getClass().equals(otherObject.getClass())) {
            return false;
        }
        VehicleReservation compareObject = (VehicleReservation) otherObject;
        // Because of Calendar.equals, two reservations starting at the same instant but in
        // different time zones compare unequal; all other fields are compared null-safely.
        return (this.id == null && compareObject.id == null || this.id != null && this.id.equals(compareObject.id)) &&
                (this.carId == null && compareObject.carId == null || this.carId != null && this.carId.equals(compareObject.carId)) &&
                (this.isPrivate == null && compareObject.isPrivate == null || this.isPrivate != null && this.isPrivate.equals(compareObject.isPrivate)) &&
                (this.from == null && compareObject.from == null || this.from != null && this.from.equals(compareObject.from)) &&
                (this.until == null && compareObject.until == null || this.until != null && this.until.equals(compareObject.until));
    }

    /**
     * Null input and any IOException both produce null.
     */
    public static VehicleReservation fromJSON(String jsonString) {
        if (jsonString == null) return null;
        try {
            return BaseModel.getObjectMapper().readValue(jsonString, VehicleReservation.class);
        } catch (IOException e) {
            return null;
        }
    }
}

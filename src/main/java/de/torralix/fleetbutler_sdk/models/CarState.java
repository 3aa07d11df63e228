/*
 * Captures a vehicle's live telemetry as the backend reports it: fuel, mileage, lock battery,
 * speed, a set of lock, on/off, open/close and in/out states, a Location and an update time. Each
 * state is a separate enum field that Jackson fills from its JSON string. fromJSON parses with the
 * shared object mapper and returns null if the input is null or any value cannot be read. CREATOR
 * rebuilds a snapshot from one JSON string in a parcel. equals compares all sixteen fields.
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
 * A CarState as the backend sends it; unknown JSON keys are skipped.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CarState extends BaseModel {

    /**
     * This is a nullable Integer: a missing fuel key gives null, not 0. A reading of 0 and an
     * absent reading therefore stay distinct and compare unequal.
     */
    @JsonProperty("fuel")
    public Integer fuel;

    /**
     * Float.equals compares bit patterns. NaN equals NaN, but 0.0f does not equal -0.0f, so two
     * snapshots at zero mileage with different signs count as different.
     */
    @JsonProperty("mileage")
    public Float mileage;

    @JsonProperty("lock_battery_level")
    public Integer lockBatteryLevel;

    @JsonProperty("speed")
    public Integer speed;

    /**
     * immobilizer, centralLock and handbrake share EnumLockState but are separate fields, and each
     * must match for equality.
     */
    @JsonProperty("immobilizer")
    public EnumLockState immobilizer;

    @JsonProperty("central_lock")
    public EnumLockState centralLock;

    @JsonProperty("handbrake")
    public EnumLockState handbrake;

    @JsonProperty("ev_charging")
    public EnumOnOffState evCharging;

    @JsonProperty("doors")
    public EnumOpenCloseState doors;

    @JsonProperty("ignition")
    public EnumOnOffState ignition;

    @JsonProperty("lights")
    public EnumOnOffState lights;

    /**
     * keyfob, card1 and card2 each hold their own EnumInOutState and are compared separately.
     */
    @JsonProperty("keyfob")
    public EnumInOutState keyfob;

    @JsonProperty("card1")
    public EnumInOutState card1;

    @JsonProperty("card2")
    public EnumInOutState card2;

    @JsonProperty("location")
    public Location location;

    /**
     * Calendar.equals also checks settings such as the time zone. Two snapshots taken at the same
     * instant but read into different zones are unequal.
     */
    @JsonProperty("updated_at")
    public Calendar updatedAt;

    @Override
    public boolean equals(Object other) {
        if (other == null || !getClass().equals(other.getClass())) return false;
        CarState o = (CarState) other;
        // Every reading, including updatedAt, takes part. Two otherwise identical snapshots taken
        // a second apart are therefore unequal.
        return Objects.equals(fuel, o.fuel) &&
                Objects.equals(mileage, o.mileage) &&
                Objects.equals(lockBatteryLevel, o.lockBatteryLevel) &&
                Objects.equals(speed, o.speed) &&
                Objects.equals(immobilizer, o.immobilizer) &&
                Objects.equals(centralLock, o.centralLock) &&
                Objects.equals(handbrake, o.handbrake) &&
                Objects.equals(evCharging, o.evCharging) &&
                Objects.equals(doors, o.doors) &&
                Objects.equals(ignition, o.ignition) &&
                Objects.equals(lights, o.lights) &&
                Objects.equals(keyfob, o.keyfob) &&
                Objects.equals(card1, o.card1) &&
                Objects.equals(card2, o.card2) &&
                Objects.equals(location, o.location) &&
                Objects.equals(updatedAt, o.updatedAt);
    }

    /**
     * @return the model read from the JSON string, or null if the string is null or unreadable
     */
    public static CarState fromJSON(String json) {
        if (json == null) return null;
        try {
            // Under Jackson's default settings, an enum value that fits no constant fails the
            // parse and the whole snapshot returns null.
            return getObjectMapper().readValue(json, CarState.class);
        } catch (IOException e) {
            return null;
        }
    }

    public static final Parcelable.Creator<CarState> CREATOR = new Parcelable.Creator<CarState>() {
        @Override
        public CarState createFromParcel(Parcel in) {
            // The parcel must hold the snapshot's JSON as one string.
            return fromJSON(in.readString());
        }

        @Override
        public CarState[] newArray(int size) {
            return new CarState[size];
        }
    };
}

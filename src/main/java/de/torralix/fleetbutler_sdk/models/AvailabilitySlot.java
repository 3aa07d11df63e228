/*
 * Holds one time slot with start, end and availability flag, parsed from backend JSON by
 * BaseModel's shared mapper. A Parcel restores it by parsing a JSON string.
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
 * A AvailabilitySlot as the backend sends it; unknown JSON keys are skipped.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AvailabilitySlot extends BaseModel {

    @JsonProperty("from")
    public Calendar from;

    @JsonProperty("until")
    public Calendar until;

    @JsonProperty("available")
    public Boolean available;

    @Override
    public boolean equals(Object other) {
        if (other == null || !getClass().equals(other.getClass())) return false;
        AvailabilitySlot o = (AvailabilitySlot) other;
        // Calendar.equals compares both the instant and the calendar's settings, time zone
        // included, so two slots starting at the same instant in different zones are not equal.
        // Boolean null and false also differ.
        return Objects.equals(from, o.from) &&
                Objects.equals(until, o.until) &&
                Objects.equals(available, o.available);
    }

    /**
     * @return the model read from the JSON string, or null if the string is null or unreadable
     */
    public static AvailabilitySlot fromJSON(String json) {
        if (json == null) return null;
        try {
            // Jackson's IOExceptions, malformed JSON included, become null here.
            return getObjectMapper().readValue(json, AvailabilitySlot.class);
        } catch (IOException e) {
            return null;
        }
    }

    public static final Parcelable.Creator<AvailabilitySlot> CREATOR = new Parcelable.Creator<AvailabilitySlot>() {
        @Override
        public AvailabilitySlot createFromParcel(Parcel in) {
            // Reads one JSON string from the parcel and parses it; null or bad text yields null.
            return fromJSON(in.readString());
        }

        @Override
        public AvailabilitySlot[] newArray(int size) {
            return new AvailabilitySlot[size];
        }
    };
}

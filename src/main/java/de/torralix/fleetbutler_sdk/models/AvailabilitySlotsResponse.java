/*
 * Wraps the backend's list of availability slots, each parsed by the same mapper. A Parcel
 * restores it by parsing a JSON string.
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
 * A AvailabilitySlotsResponse as the backend sends it; unknown JSON keys are skipped.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AvailabilitySlotsResponse extends BaseModel {

    @JsonProperty("availability_slots")
    public List<AvailabilitySlot> availabilitySlots;

    @Override
    public boolean equals(Object other) {
        if (other == null || !getClass().equals(other.getClass())) return false;
        AvailabilitySlotsResponse o = (AvailabilitySlotsResponse) other;
        // List.equals is order-sensitive and calls AvailabilitySlot.equals per element, so
        // reordered slots or slots whose Calendars differ only in time zone compare unequal.
        return Objects.equals(availabilitySlots, o.availabilitySlots);
    }

    /**
     * @return the model read from the JSON string, or null if the string is null or unreadable
     */
    public static AvailabilitySlotsResponse fromJSON(String json) {
        if (json == null) return null;
        try {
            // One unreadable slot fails the whole read, and the IOException becomes null.
            return getObjectMapper().readValue(json, AvailabilitySlotsResponse.class);
        } catch (IOException e) {
            return null;
        }
    }

    public static final Parcelable.Creator<AvailabilitySlotsResponse> CREATOR = new Parcelable.Creator<AvailabilitySlotsResponse>() {
        @Override
        public AvailabilitySlotsResponse createFromParcel(Parcel in) {
            // Expects the model as a single JSON string in the parcel; null or unreadable text
            // gives null.
            return fromJSON(in.readString());
        }

        @Override
        public AvailabilitySlotsResponse[] newArray(int size) {
            return new AvailabilitySlotsResponse[size];
        }
    };
}

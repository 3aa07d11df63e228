/*
 * Represents one insurance choice from a booking calculation as an id and a title, decoded from
 * backend JSON. fromJSON parses a string with the shared object mapper and returns null when the
 * input is null or cannot be read. CREATOR restores an instance from a parcel by reading one JSON
 * string and passing it to fromJSON. equals matches on both fields.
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
 * A BookingCalculationInsurance as the backend sends it; unknown JSON keys are skipped.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class BookingCalculationInsurance extends BaseModel {

    @JsonProperty("id")
    public Integer id;

    @JsonProperty("title")
    public String title;

    @Override
    public boolean equals(Object other) {
        if (other == null || !getClass().equals(other.getClass())) return false;
        BookingCalculationInsurance o = (BookingCalculationInsurance) other;
        // Both fields must match. For example, id 3 with a null title equals another id 3 with a
        // null title, but it does not equal id 3 with any title set.
        return Objects.equals(id, o.id) &&
                Objects.equals(title, o.title);
    }

    /**
     * @return the model read from the JSON string, or null if the string is null or unreadable
     */
    public static BookingCalculationInsurance fromJSON(String json) {
        if (json == null) return null;
        try {
            // Keys that are not mapped here are skipped rather than causing an error. Keys that
            // are absent leave their fields null.
            return getObjectMapper().readValue(json, BookingCalculationInsurance.class);
        } catch (IOException e) {
            return null;
        }
    }

    public static final Parcelable.Creator<BookingCalculationInsurance> CREATOR = new Parcelable.Creator<BookingCalculationInsurance>() {
        @Override
        public BookingCalculationInsurance createFromParcel(Parcel in) {
            // A null string read from the parcel returns null without any parse attempt.
            return fromJSON(in.readString());
        }

        @Override
        public BookingCalculationInsurance[] newArray(int size) {
            return new BookingCalculationInsurance[size];
        }
    };
}

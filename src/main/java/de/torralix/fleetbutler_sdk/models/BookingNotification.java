/*
 * Carries a notification attached to a booking, made of a severity, a title and a message, all
 * kept as plain strings from backend JSON. fromJSON parses the text with the shared object mapper
 * and returns null for null or unreadable input. CREATOR rebuilds an instance from a parcel by
 * reading one JSON string and passing it to fromJSON. equals compares the three strings.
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
 * A BookingNotification as the backend sends it; unknown JSON keys are skipped.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class BookingNotification extends BaseModel {

    /**
     * Severity is kept as a raw string, so any value from the backend is accepted as is and not
     * checked against a fixed set.
     */
    @JsonProperty("severity")
    public String severity;

    @JsonProperty("title")
    public String title;

    @JsonProperty("message")
    public String message;

    @Override
    public boolean equals(Object other) {
        if (other == null || !getClass().equals(other.getClass())) return false;
        BookingNotification o = (BookingNotification) other;
        // String comparison is case-sensitive, so "Warning" and "warning" make two notifications
        // unequal.
        return Objects.equals(severity, o.severity) &&
                Objects.equals(title, o.title) &&
                Objects.equals(message, o.message);
    }

    /**
     * @return the model read from the JSON string, or null if the string is null or unreadable
     */
    public static BookingNotification fromJSON(String json) {
        if (json == null) return null;
        try {
            // A value of the wrong JSON type, such as an object where a string belongs, throws a
            // Jackson exception. That exception is caught below and the method returns null.
            return getObjectMapper().readValue(json, BookingNotification.class);
        } catch (IOException e) {
            return null;
        }
    }

    public static final Parcelable.Creator<BookingNotification> CREATOR = new Parcelable.Creator<BookingNotification>() {
        @Override
        public BookingNotification createFromParcel(Parcel in) {
            return fromJSON(in.readString());
        }

        @Override
        public BookingNotification[] newArray(int size) {
            return new BookingNotification[size];
        }
    };
}

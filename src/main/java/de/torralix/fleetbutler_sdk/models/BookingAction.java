/*
 * Holds one booking action decoded from backend JSON and lets it travel between Android components
 * as a Parcelable. fromJSON reads a JSON string into an instance through the object mapper
 * returned by getObjectMapper. CREATOR rebuilds an instance by reading one string from the parcel
 * and passing it to fromJSON. equals compares the three mapped fields by value.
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
 * A BookingAction as the backend sends it; unknown JSON keys are skipped.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class BookingAction extends BaseModel {

    @JsonProperty("id")
    public Integer id;

    @JsonProperty("name")
    public String name;

    @JsonProperty("enforce_qr_code")
    public Boolean enforceQrCode;

    @Override
    public boolean equals(Object other) {
        // Classes must match exactly, so an instance of a subclass is never equal to a plain
        // BookingAction, even when every field matches.
        if (other == null || !getClass().equals(other.getClass())) return false;
        BookingAction o = (BookingAction) other;
        return Objects.equals(id, o.id) &&
                Objects.equals(name, o.name) &&
                Objects.equals(enforceQrCode, o.enforceQrCode);
    }

    /**
     * @return the model read from the JSON string, or null if the string is null or unreadable
     */
    public static BookingAction fromJSON(String json) {
        if (json == null) return null;
        try {
            // Any of the three keys left out of the JSON leaves its field null. The input "null"
            // also yields null here, with no exception.
            return getObjectMapper().readValue(json, BookingAction.class);
        } catch (IOException e) {
            return null;
        }
    }

    public static final Parcelable.Creator<BookingAction> CREATOR = new Parcelable.Creator<BookingAction>() {
        @Override
        public BookingAction createFromParcel(Parcel in) {
            // The parcel must hold this model as a single string at the current read position; a
            // null or unreadable string produces a null element rather than an exception.
            return fromJSON(in.readString());
        }

        @Override
        public BookingAction[] newArray(int size) {
            return new BookingAction[size];
        }
    };
}

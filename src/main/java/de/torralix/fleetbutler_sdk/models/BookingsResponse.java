/*
 * Holds a list of bookings together with a Pagination object, decoded from backend JSON. The
 * nested Booking and Pagination values are built in the same parse. fromJSON reads a string with
 * the shared object mapper, and CREATOR restores an instance by reading one string from a parcel
 * and passing it to fromJSON. equals compares the list and the pagination.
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
 * A BookingsResponse as the backend sends it; unknown JSON keys are skipped.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class BookingsResponse extends BaseModel {

    @JsonProperty("bookings")
    public List<Booking> bookings;

    @JsonProperty("pagination")
    public Pagination pagination;

    @Override
    public boolean equals(Object other) {
        if (other == null || !getClass().equals(other.getClass())) return false;
        BookingsResponse o = (BookingsResponse) other;
        // Lists are compared element by element in order, using Booking's equals. The same
        // bookings in a different order make two responses unequal, and so does an empty list
        // compared with null.
        return Objects.equals(bookings, o.bookings) &&
                Objects.equals(pagination, o.pagination);
    }

    /**
     * @return the model read from the JSON string, or null if the string is null or unreadable
     */
    public static BookingsResponse fromJSON(String json) {
        if (json == null) return null;
        try {
            // If any nested booking cannot be read, the whole call fails and returns null rather
            // than a partial response.
            return getObjectMapper().readValue(json, BookingsResponse.class);
        } catch (IOException e) {
            return null;
        }
    }

    public static final Parcelable.Creator<BookingsResponse> CREATOR = new Parcelable.Creator<BookingsResponse>() {
        @Override
        public BookingsResponse createFromParcel(Parcel in) {
            return fromJSON(in.readString());
        }

        @Override
        public BookingsResponse[] newArray(int size) {
            return new BookingsResponse[size];
        }
    };
}

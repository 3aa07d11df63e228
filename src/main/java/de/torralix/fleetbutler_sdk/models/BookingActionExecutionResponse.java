/*
 * Wraps the reply to an executed booking action, a single message string read from backend JSON.
 * The class can also be passed through an Android Parcel. fromJSON does the parsing with the
 * shared object mapper, and CREATOR rebuilds an instance from the one string stored in the parcel
 * by calling fromJSON. equals compares only the message.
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
 * A BookingActionExecutionResponse as the backend sends it; unknown JSON keys are skipped.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class BookingActionExecutionResponse extends BaseModel {

    /** What the performed action did, for the user. */
    @JsonProperty("message")
    public String message;

    @Override
    public boolean equals(Object other) {
        if (other == null || !getClass().equals(other.getClass())) return false;
        // Objects.equals treats two nulls as equal, so two responses that both lack a message
        // compare equal.
        return Objects.equals(message, ((BookingActionExecutionResponse) other).message);
    }

    /**
     * @return the model read from the JSON string, or null if the string is null or unreadable
     */
    public static BookingActionExecutionResponse fromJSON(String json) {
        if (json == null) return null;
        try {
            return getObjectMapper().readValue(json, BookingActionExecutionResponse.class);
        } catch (IOException e) {
            // Malformed JSON and null input both end up as null, so a caller cannot tell them
            // apart from the return value.
            return null;
        }
    }

    public static final Parcelable.Creator<BookingActionExecutionResponse> CREATOR = new Parcelable.Creator<BookingActionExecutionResponse>() {
        @Override
        public BookingActionExecutionResponse createFromParcel(Parcel in) {
            // The parcel is expected to carry the JSON text as one string.
            return fromJSON(in.readString());
        }

        @Override
        public BookingActionExecutionResponse[] newArray(int size) {
            return new BookingActionExecutionResponse[size];
        }
    };
}

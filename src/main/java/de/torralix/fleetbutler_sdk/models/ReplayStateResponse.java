/*
 * Represents a backend response with no fields the client reads. Because unknown keys are ignored,
 * any JSON object parses to an empty instance. equals therefore returns true for any two instances
 * of exactly this class. The Parcel creator reads one JSON string and parses it.
 */
package de.torralix.fleetbutler_sdk.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import de.torralix.fleetbutler_sdk.special_models.BaseModel;

import java.io.IOException;

/**
 * A ReplayStateResponse as the backend sends it; unknown JSON keys are skipped.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ReplayStateResponse extends BaseModel {

    @Override
    public boolean equals(Object other) {
        // With no fields, the class is the only thing to compare; null or a subclass gives false.
        if (other == null || !getClass().equals(other.getClass())) return false;
        return true;
    }

    /**
     * @return the model read from the JSON string, or null if the string is null or unreadable
     */
    public static ReplayStateResponse fromJSON(String json) {
        if (json == null) return null;
        try {
            // Input such as "{}", or an object with any keys at all, yields an instance.
            return getObjectMapper().readValue(json, ReplayStateResponse.class);
        } catch (IOException e) {
            return null;
        }
    }

    public static final Parcelable.Creator<ReplayStateResponse> CREATOR = new Parcelable.Creator<ReplayStateResponse>() {
        @Override
        public ReplayStateResponse createFromParcel(Parcel in) {
            return fromJSON(in.readString());
        }

        @Override
        public ReplayStateResponse[] newArray(int size) {
            return new ReplayStateResponse[size];
        }
    };
}

/*
 * Wraps the damages list from a backend response. fromJSON parses it with the mapper from
 * getObjectMapper, and CREATOR rebuilds it from a Parcel by reading a single string and sending it
 * through the same parse. Both paths therefore return null on unreadable JSON.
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
 * A DamagesResponse as the backend sends it; unknown JSON keys are skipped.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DamagesResponse extends BaseModel {

    @JsonProperty("damages")
    public List<Damage> damages;

    @Override
    public boolean equals(Object other) {
        if (other == null || !getClass().equals(other.getClass())) return false;
        DamagesResponse o = (DamagesResponse) other;
        // Equality rests on the list alone: two responses are equal when both lists are null, or
        // when they hold equal Damage entries in the same order.
        return Objects.equals(damages, o.damages);
    }

    /**
     * @return the model read from the JSON string, or null if the string is null or unreadable
     */
    public static DamagesResponse fromJSON(String json) {
        if (json == null) return null;
        try {
            // Jackson's parse and mapping errors are IOExceptions, so malformed text, or a damages
            // value that is not an array, lands in the catch and gives null.
            return getObjectMapper().readValue(json, DamagesResponse.class);
        } catch (IOException e) {
            return null;
        }
    }

    public static final Parcelable.Creator<DamagesResponse> CREATOR = new Parcelable.Creator<DamagesResponse>() {
        @Override
        public DamagesResponse createFromParcel(Parcel in) {
            return fromJSON(in.readString());
        }

        @Override
        public DamagesResponse[] newArray(int size) {
            return new DamagesResponse[size];
        }
    };
}

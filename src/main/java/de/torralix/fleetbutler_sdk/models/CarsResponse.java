/*
 * Wraps one page of car results from backend JSON: a list of Car objects and a Pagination object.
 * fromJSON parses everything in one call and returns null if any part of the JSON cannot be read.
 * CREATOR restores the response from a Parcel by reading a single JSON string. equals compares the
 * car list in order and the pagination.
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
 * A CarsResponse as the backend sends it; unknown JSON keys are skipped.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CarsResponse extends BaseModel {

    /**
     * Null when "cars" is absent; an empty JSON array gives an empty list instead, and the two
     * compare as unequal.
     */
    @JsonProperty("cars")
    public List<Car> cars;

    @JsonProperty("pagination")
    public Pagination pagination;

    @Override
    public boolean equals(Object other) {
        if (other == null || !getClass().equals(other.getClass())) return false;
        CarsResponse o = (CarsResponse) other;
        // Order-sensitive: the same cars in another order make two responses unequal.
        return Objects.equals(cars, o.cars) &&
                Objects.equals(pagination, o.pagination);
    }

    /**
     * @return the model read from the JSON string, or null if the string is null or unreadable
     */
    public static CarsResponse fromJSON(String json) {
        if (json == null) return null;
        try {
            // Any IOException while parsing a nested Car fails the whole response to null.
            return getObjectMapper().readValue(json, CarsResponse.class);
        } catch (IOException e) {
            return null;
        }
    }

    public static final Parcelable.Creator<CarsResponse> CREATOR = new Parcelable.Creator<CarsResponse>() {
        @Override
        public CarsResponse createFromParcel(Parcel in) {
            // One string is read from the parcel and parsed as JSON.
            return fromJSON(in.readString());
        }

        @Override
        public CarsResponse[] newArray(int size) {
            return new CarsResponse[size];
        }
    };
}

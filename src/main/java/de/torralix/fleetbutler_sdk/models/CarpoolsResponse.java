/*
 * Wraps one page of carpool results from backend JSON: a list of Carpool objects and a Pagination
 * object. fromJSON parses the list and the pagination in a single readValue call, so one malformed
 * carpool makes the whole response null. CREATOR rebuilds the response from a Parcel by reading
 * one JSON string. equals compares both parts, so two pages with the same carpools but different
 * pagination differ.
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
 * A CarpoolsResponse as the backend sends it; unknown JSON keys are skipped.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CarpoolsResponse extends BaseModel {

    /**
     * Null when the "carpools" key is missing, which equals treats as different from an empty
     * list.
     */
    @JsonProperty("carpools")
    public List<Carpool> carpools;

    @JsonProperty("pagination")
    public Pagination pagination;

    @Override
    public boolean equals(Object other) {
        if (other == null || !getClass().equals(other.getClass())) return false;
        CarpoolsResponse o = (CarpoolsResponse) other;
        // The list is compared element by element in order, using each Carpool's equals.
        return Objects.equals(carpools, o.carpools) &&
                Objects.equals(pagination, o.pagination);
    }

    /**
     * @return the model read from the JSON string, or null if the string is null or unreadable
     */
    public static CarpoolsResponse fromJSON(String json) {
        if (json == null) return null;
        try {
            // Only IOException is caught; runtime exceptions pass through.
            return getObjectMapper().readValue(json, CarpoolsResponse.class);
        } catch (IOException e) {
            return null;
        }
    }

    public static final Parcelable.Creator<CarpoolsResponse> CREATOR = new Parcelable.Creator<CarpoolsResponse>() {
        @Override
        public CarpoolsResponse createFromParcel(Parcel in) {
            // The whole response, list included, must travel through the parcel as one JSON
            // string.
            return fromJSON(in.readString());
        }

        @Override
        public CarpoolsResponse[] newArray(int size) {
            return new CarpoolsResponse[size];
        }
    };
}

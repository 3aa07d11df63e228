/*
 * Holds one page of team search results: a PublicTeam list plus the Pagination the backend sends
 * with it. fromJSON parses the whole page at once, nested teams included, so a single team that
 * fails to map makes the entire page null. The Parcel creator reads the page back as one JSON
 * string.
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
 * A SearchTeamsResponse as the backend sends it; unknown JSON keys are skipped.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SearchTeamsResponse extends BaseModel {

    /**
     * Keeps the order of the JSON array, and equals compares the list in that order.
     */
    @JsonProperty("teams")
    public List<PublicTeam> teams;

    @JsonProperty("pagination")
    public Pagination pagination;

    @Override
    public boolean equals(Object other) {
        if (other == null || !getClass().equals(other.getClass())) return false;
        SearchTeamsResponse o = (SearchTeamsResponse) other;
        // Two pages with the same teams but different pagination are unequal.
        return Objects.equals(teams, o.teams) &&
                Objects.equals(pagination, o.pagination);
    }

    /**
     * @return the model read from the JSON string, or null if the string is null or unreadable
     */
    public static SearchTeamsResponse fromJSON(String json) {
        if (json == null) return null;
        try {
            return getObjectMapper().readValue(json, SearchTeamsResponse.class);
        } catch (IOException e) {
            return null;
        }
    }

    public static final Parcelable.Creator<SearchTeamsResponse> CREATOR = new Parcelable.Creator<SearchTeamsResponse>() {
        @Override
        public SearchTeamsResponse createFromParcel(Parcel in) {
            // A null or unreadable string here gives a null page rather than an exception.
            return fromJSON(in.readString());
        }

        @Override
        public SearchTeamsResponse[] newArray(int size) {
            return new SearchTeamsResponse[size];
        }
    };
}

/*
 * Holds a page of Team entries, a suggested team and pagination data as the backend returns them.
 * suggestedTeam is parsed on its own, and nothing here checks whether it also appears in teams.
 * The Parcel creator parses one JSON string through fromJSON.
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
 * A TeamsResponse as the backend sends it; unknown JSON keys are skipped.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TeamsResponse extends BaseModel {

    @JsonProperty("teams")
    public List<Team> teams;

    /**
     * null when the JSON has no suggested_team key.
     */
    @JsonProperty("suggested_team")
    public Team suggestedTeam;

    @JsonProperty("pagination")
    public Pagination pagination;

    @Override
    public boolean equals(Object other) {
        if (other == null || !getClass().equals(other.getClass())) return false;
        TeamsResponse o = (TeamsResponse) other;
        // All three fields must match, so the same teams with a different suggestion or pagination
        // are unequal.
        return Objects.equals(teams, o.teams) &&
                Objects.equals(suggestedTeam, o.suggestedTeam) &&
                Objects.equals(pagination, o.pagination);
    }

    /**
     * @return the model read from the JSON string, or null if the string is null or unreadable
     */
    public static TeamsResponse fromJSON(String json) {
        if (json == null) return null;
        try {
            return getObjectMapper().readValue(json, TeamsResponse.class);
        } catch (IOException e) {
            return null;
        }
    }

    public static final Parcelable.Creator<TeamsResponse> CREATOR = new Parcelable.Creator<TeamsResponse>() {
        @Override
        public TeamsResponse createFromParcel(Parcel in) {
            // A null or unreadable string gives null rather than an empty response.
            return fromJSON(in.readString());
        }

        @Override
        public TeamsResponse[] newArray(int size) {
            return new TeamsResponse[size];
        }
    };
}

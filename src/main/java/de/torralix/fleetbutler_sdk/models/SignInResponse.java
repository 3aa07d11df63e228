/*
 * Holds the result of a sign-in: a jwt string, the signed-in User and the list of Team entries
 * that user can use, all parsed together from backend JSON. The User and Team reads are nested
 * inside this one, so a failure in any of them makes fromJSON return null for the whole response.
 * A Parcel restores it from a single JSON string.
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
 * A SignInResponse as the backend sends it; unknown JSON keys are skipped.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SignInResponse extends BaseModel {

    /**
     * Stored as the raw string from the backend; this class neither decodes nor checks it.
     */
    @JsonProperty("jwt")
    public String jwt;

    @JsonProperty("current_user")
    public User currentUser;

    @JsonProperty("available_teams")
    public List<Team> availableTeams;

    @Override
    public boolean equals(Object other) {
        if (other == null || !getClass().equals(other.getClass())) return false;
        SignInResponse o = (SignInResponse) other;
        // jwt is part of equality, so two sign-ins for the same user with different tokens compare
        // unequal.
        return Objects.equals(jwt, o.jwt) &&
                Objects.equals(currentUser, o.currentUser) &&
                Objects.equals(availableTeams, o.availableTeams);
    }

    /**
     * @return the model read from the JSON string, or null if the string is null or unreadable
     */
    public static SignInResponse fromJSON(String json) {
        if (json == null) return null;
        try {
            return getObjectMapper().readValue(json, SignInResponse.class);
        } catch (IOException e) {
            return null;
        }
    }

    public static final Parcelable.Creator<SignInResponse> CREATOR = new Parcelable.Creator<SignInResponse>() {
        @Override
        public SignInResponse createFromParcel(Parcel in) {
            // The jwt is restored from the same JSON string as every other field.
            return fromJSON(in.readString());
        }

        @Override
        public SignInResponse[] newArray(int size) {
            return new SignInResponse[size];
        }
    };
}

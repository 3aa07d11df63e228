/*
 * Holds a family: an invite link and text, a benefits description, one organizer and a list of
 * members, all people being FamilyMember objects. Jackson fills it through fromJSON, nesting each
 * person object into a FamilyMember. CREATOR rebuilds it from a Parcel by reading one string and
 * parsing it the same way. equals walks down into FamilyMember equality for the organizer and for
 * every member.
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
 * A Family as the backend sends it; unknown JSON keys are skipped.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Family extends BaseModel {

    @JsonProperty("invite_url")
    public String inviteUrl;

    @JsonProperty("invite_description")
    public String inviteDescription;

    @JsonProperty("benefits_description")
    public String benefitsDescription;

    /**
     * organizer is a separate field from members; nothing here requires the organizer to appear in
     * the list, or forbids it.
     */
    @JsonProperty("organizer")
    public FamilyMember organizer;

    @JsonProperty("members")
    public List<FamilyMember> members;

    @Override
    public boolean equals(Object other) {
        if (other == null || !getClass().equals(other.getClass())) return false;
        Family o = (Family) other;
        // A single difference in any nested member field, such as another relationKind, or the
        // same members in another order, makes two families unequal.
        return Objects.equals(inviteUrl, o.inviteUrl) &&
                Objects.equals(inviteDescription, o.inviteDescription) &&
                Objects.equals(benefitsDescription, o.benefitsDescription) &&
                Objects.equals(organizer, o.organizer) &&
                Objects.equals(members, o.members);
    }

    /**
     * @return the model read from the JSON string, or null if the string is null or unreadable
     */
    public static Family fromJSON(String json) {
        if (json == null) return null;
        try {
            return getObjectMapper().readValue(json, Family.class);
        } catch (IOException e) {
            return null;
        }
    }

    public static final Parcelable.Creator<Family> CREATOR = new Parcelable.Creator<Family>() {
        @Override
        public Family createFromParcel(Parcel in) {
            return fromJSON(in.readString());
        }

        @Override
        public Family[] newArray(int size) {
            return new Family[size];
        }
    };
}

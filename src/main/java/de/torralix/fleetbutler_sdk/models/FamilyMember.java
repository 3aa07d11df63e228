/*
 * Holds one member of a family with its own id, a userId, a full name, a relation kind and a
 * benefits text. It is built from JSON by fromJSON, or from a Parcel by CREATOR, which reads one
 * string and parses it through fromJSON; equals compares all five fields.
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
 * A FamilyMember as the backend sends it; unknown JSON keys are skipped.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class FamilyMember extends BaseModel {

    /**
     * id and userId come from separate keys and are parsed and compared independently, so two
     * members may share a userId yet differ by id.
     */
    @JsonProperty("id")
    public Integer id;

    @JsonProperty("user_id")
    public Integer userId;

    @JsonProperty("full_name")
    public String fullName;

    /**
     * relationKind is read into EnumFamilyMemberRelationKind instead of raw text; an absent key
     * leaves it null.
     */
    @JsonProperty("relation_kind")
    public EnumFamilyMemberRelationKind relationKind;

    @JsonProperty("team_membership_benefits")
    public String teamMembershipBenefits;

    @Override
    public boolean equals(Object other) {
        // The null check and the getClass test run first, so the cast below never fails; comparing
        // a FamilyMember with a Family simply returns false.
        if (other == null || !getClass().equals(other.getClass())) return false;
        FamilyMember o = (FamilyMember) other;
        return Objects.equals(id, o.id) &&
                Objects.equals(userId, o.userId) &&
                Objects.equals(fullName, o.fullName) &&
                Objects.equals(relationKind, o.relationKind) &&
                Objects.equals(teamMembershipBenefits, o.teamMembershipBenefits);
    }

    /**
     * @return the model read from the JSON string, or null if the string is null or unreadable
     */
    public static FamilyMember fromJSON(String json) {
        if (json == null) return null;
        try {
            return getObjectMapper().readValue(json, FamilyMember.class);
        } catch (IOException e) {
            return null;
        }
    }

    public static final Parcelable.Creator<FamilyMember> CREATOR = new Parcelable.Creator<FamilyMember>() {
        @Override
        public FamilyMember createFromParcel(Parcel in) {
            return fromJSON(in.readString());
        }

        @Override
        public FamilyMember[] newArray(int size) {
            return new FamilyMember[size];
        }
    };
}

/*
 * Links an organization to one of its teams as seen by the current user, with a membership flag
 * and a personal signup link, read from JSON by Jackson. Instances come from fromJSON, which the
 * parcel creator reuses after reading one string, and equals compares all four fields null-safely.
 * The nested Team value is compared through Team's own equals.
 */
package de.torralix.fleetbutler.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.torralix.fleetbutler_sdk.models.Team;
import de.torralix.fleetbutler_sdk.special_models.BaseModel;

import java.io.IOException;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GraphitiOrganizationTeam extends BaseModel {

    @JsonProperty("id")
    public String id;

    /**
     * A boxed Boolean keeps three states: true, false, and null when the key is absent, and equals
     * treats null as different from false.
     */
    @JsonProperty("current_user_is_team_member")
    public Boolean currentUserIsTeamMember;

    /**
     * Held as plain text from the payload; nothing here checks its form.
     */
    @JsonProperty("current_user_signup_url")
    public String currentUserSignupUrl;

    @JsonProperty("team")
    public Team team;

    public static final Parcelable.Creator<GraphitiOrganizationTeam> CREATOR = new Parcelable.Creator<GraphitiOrganizationTeam>() {
        @Override
        public GraphitiOrganizationTeam createFromParcel(Parcel source) {
            // Only a JSON string is read from the parcel, so a null string gives a null team
            // entry.
            String jsonString = source.readString();
            if (jsonString != null) {
                return fromJSON(jsonString);
            }
            return null;
        }

        @Override
        public GraphitiOrganizationTeam[] newArray(int size) {
            return new GraphitiOrganizationTeam[size];
        }
    };

    @Override
    public boolean equals(Object otherObject) {
        if (otherObject == null || !getClass().equals(otherObject.getClass())) {
            return false;
        }
        GraphitiOrganizationTeam compareObject = (GraphitiOrganizationTeam) otherObject;
        // Every one of the four fields must match, with null matching only null, so a change in
        // membership flag alone makes two entries unequal.
        return (this.id == null && compareObject.id == null || this.id != null && this.id.equals(compareObject.id)) &&
                (this.currentUserIsTeamMember == null && compareObject.currentUserIsTeamMember == null || this.currentUserIsTeamMember != null && this.currentUserIsTeamMember.equals(compareObject.currentUserIsTeamMember)) &&
                (this.currentUserSignupUrl == null && compareObject.currentUserSignupUrl == null || this.currentUserSignupUrl != null && this.currentUserSignupUrl.equals(compareObject.currentUserSignupUrl)) &&
                (this.team == null && compareObject.team == null || this.team != null && this.team.equals(compareObject.team));
    }

    public static GraphitiOrganizationTeam fromJSON(String jsonString) {
        if (jsonString == null) return null;
        try {
            // Failed parsing of the team or of any nested field returns null for the whole object.
            return BaseModel.getObjectMapper().readValue(jsonString, GraphitiOrganizationTeam.class);
        } catch (IOException e) {
            return null;
        }
    }
}

/*
 * Holds a pair of IDs, a suggested team and an organization, read from JSON by Jackson with any
 * extra keys ignored. fromJSON parses a JSON string and returns null on null or unreadable input.
 * CREATOR rebuilds an instance from a Parcel by reading one string and passing it to fromJSON.
 */
package de.torralix.fleetbutler_sdk.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.torralix.fleetbutler_sdk.special_models.BaseModel;

import java.io.IOException;

@JsonIgnoreProperties(ignoreUnknown = true)
public class OrganizationTeamSuggestion extends BaseModel {

 /**
  * Team ID
 **/
    @JsonProperty("suggested_team_id")
    public String suggestedTeamId;
    
 /**
  * Organization ID
 **/
    @JsonProperty("organization_id")
    public String organizationId;
      


    @Override
    public boolean equals(Object other) {
        // Requires the exact same class, so a subclass instance is never equal.
        if (other == null || !this.getClass().equals(other.getClass())) {
            return false;
        }
        
        OrganizationTeamSuggestion otherModel = (OrganizationTeamSuggestion) other;
        
        // Both IDs must match, with null equal only to null. For example, (team "a", org null)
        // equals another (team "a", org null) but not (team "a", org "b").
        return (
            ((this.suggestedTeamId == null && otherModel.suggestedTeamId == null) || (this.suggestedTeamId != null && this.suggestedTeamId.equals(otherModel.suggestedTeamId))) &&
            ((this.organizationId == null && otherModel.organizationId == null) || (this.organizationId != null && this.organizationId.equals(otherModel.organizationId)))
        );
    }

    
    public static final Parcelable.Creator<OrganizationTeamSuggestion> CREATOR = new Parcelable.Creator<OrganizationTeamSuggestion>() {
        @Override
        public OrganizationTeamSuggestion createFromParcel(Parcel in) {
            // A null string in the Parcel gives a null object rather than an empty suggestion.
            String jsonData = in.readString();
            if (jsonData != null) {
                return OrganizationTeamSuggestion.fromJSON(jsonData);
            }
            return null;
        }

        @Override
        public OrganizationTeamSuggestion[] newArray(int size) {
            return new OrganizationTeamSuggestion[size];
        }
    };

    public static OrganizationTeamSuggestion fromJSON(String json) {
        if (json == null) {
            return null;
        }

        try {
            // A malformed string throws an IOException, which is caught below and turned into
            // null.
            return BaseModel.getObjectMapper().readValue(json, OrganizationTeamSuggestion.class);
        } catch (IOException e) {
            return null;
        }
    }
}

/*
 * Models a team as the signed-in side sees it: an identity, images, a Provider, a FeatureSet, a
 * sharing schema, cost centers and a Referral. SignInResponse, TeamsResponse and ValidationError
 * all nest it, so they parse it through these same annotations. equals compares every field,
 * nested models included, so two copies differ as soon as any nested value or list order differs.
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
 * A Team as the backend sends it; unknown JSON keys are skipped.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Team extends BaseModel {

    @JsonProperty("id")
    public Integer id;

    @JsonProperty("name")
    public String name;

    /**
     * A string carried with the team and included in equals, so a changed etag alone makes two
     * otherwise identical teams unequal.
     */
    @JsonProperty("etag")
    public String etag;

    @JsonProperty("image")
    public Image image;

    @JsonProperty("second_image")
    public Image secondImage;

    @JsonProperty("provider")
    public Provider provider;

    @JsonProperty("features")
    public FeatureSet features;

    /**
     * An enum: a JSON value that matches no constant fails the read by default, and fromJSON
     * returns null.
     */
    @JsonProperty("sharing_schema")
    public EnumSharingSchema sharingSchema;

    /**
     * null when the key is absent; in JSON order when present.
     */
    @JsonProperty("cost_centers")
    public List<CostCenter> costCenters;

    @JsonProperty("referral")
    public Referral referral;

    @Override
    public boolean equals(Object other) {
        if (other == null || !getClass().equals(other.getClass())) return false;
        Team o = (Team) other;
        return Objects.equals(id, o.id) &&
                Objects.equals(name, o.name) &&
                Objects.equals(etag, o.etag) &&
                Objects.equals(image, o.image) &&
                Objects.equals(secondImage, o.secondImage) &&
                Objects.equals(provider, o.provider) &&
                Objects.equals(features, o.features) &&
                Objects.equals(sharingSchema, o.sharingSchema) &&
                Objects.equals(costCenters, o.costCenters) &&
                Objects.equals(referral, o.referral);
    }

    /**
     * @return the model read from the JSON string, or null if the string is null or unreadable
     */
    public static Team fromJSON(String json) {
        if (json == null) return null;
        try {
            // One read builds the whole nested tree, and a failure in Provider, FeatureSet,
            // Referral or any cost center makes the team null.
            return getObjectMapper().readValue(json, Team.class);
        } catch (IOException e) {
            return null;
        }
    }

    public static final Parcelable.Creator<Team> CREATOR = new Parcelable.Creator<Team>() {
        @Override
        public Team createFromParcel(Parcel in) {
            return fromJSON(in.readString());
        }

        @Override
        public Team[] newArray(int size) {
            return new Team[size];
        }
    };
}

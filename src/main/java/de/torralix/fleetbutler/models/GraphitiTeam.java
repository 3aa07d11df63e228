/*
 * Models a team as returned by the Graphiti API and moves it across parcels as JSON text.
 * createFromParcel reads a string and hands it to fromJSON, which parses with the object mapper
 * shared from BaseModel. equals then compares every field, so a team rebuilt from a parcel equals
 * its source only if all fields survive the round trip.
 */
package de.torralix.fleetbutler.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.torralix.fleetbutler_sdk.models.EnumSharingSchema;
import de.torralix.fleetbutler_sdk.models.FeatureSet;
import de.torralix.fleetbutler_sdk.models.Image;
import de.torralix.fleetbutler_sdk.special_models.BaseModel;

import java.io.IOException;
import java.util.List;
import java.util.Objects;

/**
 * Team object extended for Graphiti API.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class GraphitiTeam extends BaseModel {

    @JsonProperty("id")
    public Integer id;

    @JsonProperty("name")
    public String name;

    @JsonProperty("image")
    public Image image;

    @JsonProperty("areas")
    public List<TeamArea> areas;

    @JsonProperty("etag")
    public String etag;

    @JsonProperty("sharing_schema")
    public EnumSharingSchema sharingSchema;

    @JsonProperty("features")
    public FeatureSet features;

    @JsonProperty("flags")
    public List<String> flags;

    public static final Parcelable.Creator<GraphitiTeam> CREATOR = new Parcelable.Creator<GraphitiTeam>() {
        @Override
        public GraphitiTeam createFromParcel(Parcel source) {
            // The parcel holds the object as JSON; a null string yields a null element.
            String jsonString = source.readString();
            if (jsonString != null) {
                return fromJSON(jsonString);
            }
            return null;
        }

        @Override
        public GraphitiTeam[] newArray(int size) {
            return new GraphitiTeam[size];
        }
    };

    @Override
    public boolean equals(Object otherObject) {
        // Comparing exact classes means an instance of a subclass never equals a plain
        // GraphitiTeam, and the check also keeps the cast below from throwing.
        if (otherObject == null || !getClass().equals(otherObject.getClass())) {
            return false;
        }
        GraphitiTeam compareObject = (GraphitiTeam) otherObject;
        // Each field is compared null-safely: two nulls match, a null and a value don't. areas
        // goes through List.equals, so order counts and each TeamArea is compared by its own
        // equals.
        return (this.id == null && compareObject.id == null || this.id != null && this.id.equals(compareObject.id)) &&
                (this.name == null && compareObject.name == null || this.name != null && this.name.equals(compareObject.name)) &&
                (this.image == null && compareObject.image == null || this.image != null && this.image.equals(compareObject.image)) &&
                (this.areas == null && compareObject.areas == null || this.areas != null && this.areas.equals(compareObject.areas)) &&
                Objects.equals(etag, compareObject.etag) && Objects.equals(sharingSchema, compareObject.sharingSchema) &&
                Objects.equals(features, compareObject.features) && Objects.equals(flags, compareObject.flags);
    }

    /**
     * Null input and any IOException both produce null.
     */
    public static GraphitiTeam fromJSON(String jsonString) {
        if (jsonString == null) return null;
        try {
            // Unknown keys don't fail the parse because of the class annotation; malformed JSON
            // raises a Jackson exception, which is an IOException and so ends as null.
            return BaseModel.getObjectMapper().readValue(jsonString, GraphitiTeam.class);
        } catch (IOException e) {
            return null;
        }
    }
}

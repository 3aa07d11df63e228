/*
 * Models a team's vehicle category, an id and a name, read from Graphiti. It crosses parcels as a
 * JSON string that createFromParcel feeds to fromJSON, which parses with BaseModel's shared
 * mapper, and equals compares both fields null-safely.
 */
package de.torralix.fleetbutler.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.torralix.fleetbutler_sdk.special_models.BaseModel;

import java.io.IOException;

/**
 * Vehicle category of the team, offered as a search filter.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class GraphitiVehicleCategory extends BaseModel {

    @JsonProperty("id")
    public Integer id;

    @JsonProperty("name")
    public String name;

    /**
     * A null string read from the parcel returns null without calling fromJSON, so an array of
     * categories can hold null elements.
     */
    public static final Parcelable.Creator<GraphitiVehicleCategory> CREATOR = new Parcelable.Creator<GraphitiVehicleCategory>() {
        @Override
        public GraphitiVehicleCategory createFromParcel(Parcel source) {
            // The parcel holds the object as JSON; a null string yields a null element.
            String jsonString = source.readString();
            if (jsonString != null) {
                return fromJSON(jsonString);
            }
            return null;
        }

        @Override
        public GraphitiVehicleCategory[] newArray(int size) {
            return new GraphitiVehicleCategory[size];
        }
    };

    @Override
    public boolean equals(Object otherObject) {
        // Exact class match, so subclasses never compare equal and the cast can't throw.
        if (otherObject == null || !getClass().equals(otherObject.getClass())) {
            return false;
        }
        GraphitiVehicleCategory compareObject = (GraphitiVehicleCategory) otherObject;
        // Two categories with id 3 and null names match, while a null name against a name like
        // "Vans" does not; ids are compared with Integer.equals, not ==.
        return (this.id == null && compareObject.id == null || this.id != null && this.id.equals(compareObject.id)) &&
                (this.name == null && compareObject.name == null || this.name != null && this.name.equals(compareObject.name));
    }

    /**
     * Null input and any IOException both produce null.
     */
    public static GraphitiVehicleCategory fromJSON(String jsonString) {
        if (jsonString == null) return null;
        try {
            return BaseModel.getObjectMapper().readValue(jsonString, GraphitiVehicleCategory.class);
        } catch (IOException e) {
            return null;
        }
    }
}

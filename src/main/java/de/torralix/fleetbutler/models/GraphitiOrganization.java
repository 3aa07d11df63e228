/*
 * Models an organization, its id, name and image, as Jackson maps it from JSON. fromJSON builds an
 * instance from a JSON string, the parcel creator reads one string and passes it to fromJSON, and
 * equals compares all three fields null-safely and only against the exact same class.
 */
package de.torralix.fleetbutler.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.torralix.fleetbutler_sdk.models.Image;
import de.torralix.fleetbutler_sdk.special_models.BaseModel;

import java.io.IOException;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GraphitiOrganization extends BaseModel {

    /**
     * The id is kept as a string, so ids compare by exact text and "7" never equals "07".
     */
    @JsonProperty("id")
    public String id;

    @JsonProperty("name")
    public String name;

    @JsonProperty("image")
    public Image image;

    public static final Parcelable.Creator<GraphitiOrganization> CREATOR = new Parcelable.Creator<GraphitiOrganization>() {
        @Override
        public GraphitiOrganization createFromParcel(Parcel source) {
            // The parcel must hold the organization as one JSON string; a null string returns null
            // without parsing.
            String jsonString = source.readString();
            if (jsonString != null) {
                return fromJSON(jsonString);
            }
            return null;
        }

        @Override
        public GraphitiOrganization[] newArray(int size) {
            return new GraphitiOrganization[size];
        }
    };

    @Override
    public boolean equals(Object otherObject) {
        if (otherObject == null || !getClass().equals(otherObject.getClass())) {
            return false;
        }
        GraphitiOrganization compareObject = (GraphitiOrganization) otherObject;
        // Each clause is true when both sides are null or both are equal, so matching ids with
        // differing names still make two organizations unequal.
        return (this.id == null && compareObject.id == null || this.id != null && this.id.equals(compareObject.id)) &&
                (this.name == null && compareObject.name == null || this.name != null && this.name.equals(compareObject.name)) &&
                (this.image == null && compareObject.image == null || this.image != null && this.image.equals(compareObject.image));
    }

    public static GraphitiOrganization fromJSON(String jsonString) {
        if (jsonString == null) return null;
        try {
            // Unknown keys are ignored by the class annotation, so only malformed JSON or
            // mismatched value types reach the catch and give null.
            return BaseModel.getObjectMapper().readValue(jsonString, GraphitiOrganization.class);
        } catch (IOException e) {
            return null;
        }
    }
}

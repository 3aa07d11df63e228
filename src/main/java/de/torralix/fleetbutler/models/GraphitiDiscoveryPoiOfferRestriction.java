/*
 * Models one restriction attached to a discovery offer, a typed restriction with a display label,
 * mapped from JSON by Jackson. Instances come from fromJSON, which the parcel creator calls after
 * reading one string, and equals compares the type and label null-safely so offers can compare
 * their restriction lists.
 */
package de.torralix.fleetbutler.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.torralix.fleetbutler_sdk.special_models.BaseModel;

import java.io.IOException;

/**
 * Extra keys the server sends are ignored, so only type and label are read and anything missing
 * stays null.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class GraphitiDiscoveryPoiOfferRestriction extends BaseModel {

    @JsonProperty("type")
    public EnumGraphitiDiscoveryPoiOfferRestrictionType type;

    @JsonProperty("label")
    public String label;

    public static final Parcelable.Creator<GraphitiDiscoveryPoiOfferRestriction> CREATOR = new Parcelable.Creator<GraphitiDiscoveryPoiOfferRestriction>() {
        @Override
        public GraphitiDiscoveryPoiOfferRestriction createFromParcel(Parcel source) {
            // The creator expects the parcel to hold one JSON string; a null string returns null
            // without parsing.
            String jsonString = source.readString();
            if (jsonString != null) {
                return fromJSON(jsonString);
            }
            return null;
        }

        @Override
        public GraphitiDiscoveryPoiOfferRestriction[] newArray(int size) {
            return new GraphitiDiscoveryPoiOfferRestriction[size];
        }
    };

    @Override
    public boolean equals(Object otherObject) {
        if (otherObject == null || !getClass().equals(otherObject.getClass())) {
            return false;
        }
        GraphitiDiscoveryPoiOfferRestriction compareObject = (GraphitiDiscoveryPoiOfferRestriction) otherObject;
        // Two restrictions are equal only when both label and type match, with null matching only
        // null; a restriction with a label and no type never equals one that has a type.
        return (this.label == null && compareObject.label == null || this.label != null && this.label.equals(compareObject.label)) &&
                (this.type == null && compareObject.type == null || this.type != null && this.type.equals(compareObject.type));
    }

    public static GraphitiDiscoveryPoiOfferRestriction fromJSON(String jsonString) {
        if (jsonString == null) return null;
        try {
            // Any read failure becomes null, so callers must check the result before use.
            return BaseModel.getObjectMapper().readValue(jsonString, GraphitiDiscoveryPoiOfferRestriction.class);
        } catch (IOException e) {
            return null;
        }
    }
}

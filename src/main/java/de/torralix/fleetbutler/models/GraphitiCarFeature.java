/*
 * A Jackson model of an id and name pair. It is rebuilt from JSON through fromJSON, including from
 * a parcel, and two instances are equal when both fields match.
 */
package de.torralix.fleetbutler.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.torralix.fleetbutler_sdk.special_models.BaseModel;

import java.io.IOException;

/**
 * Car feature of the team, offered as a search filter.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class GraphitiCarFeature extends BaseModel {

    /**
     * A boxed Integer, so a missing id stays null. Two features with null ids are then equal when
     * their names match.
     */
    @JsonProperty("id")
    public Integer id;

    /**
     * Display text as the backend sends it.
     */
    @JsonProperty("name")
    public String name;

    public static final Parcelable.Creator<GraphitiCarFeature> CREATOR = new Parcelable.Creator<GraphitiCarFeature>() {
        @Override
        public GraphitiCarFeature createFromParcel(Parcel source) {
            // The parcel holds the object as JSON; a null string yields a null element.
            String jsonString = source.readString();
            if (jsonString != null) {
                return fromJSON(jsonString);
            }
            return null;
        }

        @Override
        public GraphitiCarFeature[] newArray(int size) {
            return new GraphitiCarFeature[size];
        }
    };

    @Override
    public boolean equals(Object otherObject) {
        if (otherObject == null || !getClass().equals(otherObject.getClass())) {
            // Only an object of exactly this class can be equal.
            return false;
        }
        GraphitiCarFeature compareObject = (GraphitiCarFeature) otherObject;
        // Integer.equals compares values, so two ids of 128 match even when they are different
        // boxed objects.
        return (this.id == null && compareObject.id == null || this.id != null && this.id.equals(compareObject.id)) &&
                (this.name == null && compareObject.name == null || this.name != null && this.name.equals(compareObject.name));
    }

    /**
     * Null input and any IOException both produce null.
     */
    public static GraphitiCarFeature fromJSON(String jsonString) {
        if (jsonString == null) return null;
        try {
            // Jackson reports malformed input and mismatched types as IOException subclasses, so
            // both end in the null branch.
            return BaseModel.getObjectMapper().readValue(jsonString, GraphitiCarFeature.class);
        } catch (IOException e) {
            return null;
        }
    }
}

/*
 * A Jackson-bound model for a distance: a raw number and a display text, both nullable. Instances
 * come from the shared BaseModel object mapper, both through fromJSON and through the parcel
 * creator that calls it, and equals compares the two fields.
 */
package de.torralix.fleetbutler.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.torralix.fleetbutler_sdk.special_models.BaseModel;

import java.io.IOException;

/**
 * Distance to an object, as the backend measured and formatted it.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Distance extends BaseModel {

    /**
     * A boxed Float, so a missing raw_value stays null instead of becoming 0.
     */
    @JsonProperty("raw_value")
    public Float rawValue;

    /**
     * Kept as the backend's text. Nothing here derives it from rawValue, so the two are stored
     * independently.
     */
    @JsonProperty("formatted")
    public String formatted;

    public static final Parcelable.Creator<Distance> CREATOR = new Parcelable.Creator<Distance>() {
        @Override
        public Distance createFromParcel(Parcel source) {
            // The parcel holds the object as JSON; a null string yields a null element.
            String jsonString = source.readString();
            if (jsonString != null) {
                return fromJSON(jsonString);
            }
            return null;
        }

        @Override
        public Distance[] newArray(int size) {
            return new Distance[size];
        }
    };

    @Override
    public boolean equals(Object otherObject) {
        // The runtime classes must match exactly, so a subclass instance never equals a Distance.
        if (otherObject == null || !getClass().equals(otherObject.getClass())) {
            return false;
        }
        Distance compareObject = (Distance) otherObject;
        // Two nulls count as equal. Float.equals compares bit patterns, so 0.0f and -0.0f differ
        // while NaN equals NaN.
        return (this.rawValue == null && compareObject.rawValue == null || this.rawValue != null && this.rawValue.equals(compareObject.rawValue)) &&
                (this.formatted == null && compareObject.formatted == null || this.formatted != null && this.formatted.equals(compareObject.formatted));
    }

    /**
     * Null input and any IOException both produce null.
     */
    public static Distance fromJSON(String jsonString) {
        if (jsonString == null) return null;
        try {
            // Uses the shared BaseModel mapper, so settings made on that mapper apply here too.
            return BaseModel.getObjectMapper().readValue(jsonString, Distance.class);
        } catch (IOException e) {
            return null;
        }
    }
}

/*
 * Represents one vehicle feature with an id, a name and an Image icon, decoded from backend JSON.
 * fromJSON parses the text with the shared object mapper and returns null on null or unreadable
 * input. CREATOR restores an instance from one JSON string read from a parcel. equals compares all
 * three fields, including the nested icon.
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
 * A CarFeature as the backend sends it; unknown JSON keys are skipped.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CarFeature extends BaseModel {

    @JsonProperty("id")
    public Integer id;

    @JsonProperty("name")
    public String name;

    @JsonProperty("icon")
    public Image icon;

    @Override
    public boolean equals(Object other) {
        if (other == null || !getClass().equals(other.getClass())) return false;
        CarFeature o = (CarFeature) other;
        // The icon comparison relies on Image.equals. Two features with the same id and name but
        // different icons are unequal.
        return Objects.equals(id, o.id) &&
                Objects.equals(name, o.name) &&
                Objects.equals(icon, o.icon);
    }

    /**
     * @return the model read from the JSON string, or null if the string is null or unreadable
     */
    public static CarFeature fromJSON(String json) {
        if (json == null) return null;
        try {
            // A nested icon that cannot be read makes this call return null.
            return getObjectMapper().readValue(json, CarFeature.class);
        } catch (IOException e) {
            return null;
        }
    }

    public static final Parcelable.Creator<CarFeature> CREATOR = new Parcelable.Creator<CarFeature>() {
        @Override
        public CarFeature createFromParcel(Parcel in) {
            // A null parcel string yields null.
            return fromJSON(in.readString());
        }

        @Override
        public CarFeature[] newArray(int size) {
            return new CarFeature[size];
        }
    };
}

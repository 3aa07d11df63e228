/*
 * Holds a provider's name and image as read from backend JSON. A Parcel restores one by reading a
 * single JSON string and passing it to fromJSON, so both paths share one parse and one failure
 * rule. equals compares the two fields, so two parses of the same JSON compare equal whenever
 * Image's own equals agrees.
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
 * A Provider as the backend sends it; unknown JSON keys are skipped.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Provider extends BaseModel {

    @JsonProperty("name")
    public String name;

    @JsonProperty("image")
    public Image image;

    @Override
    public boolean equals(Object other) {
        // getClass equality rather than instanceof, so a subclass instance never equals a Provider
        // even with the same fields.
        if (other == null || !getClass().equals(other.getClass())) return false;
        Provider o = (Provider) other;
        return Objects.equals(name, o.name) &&
                Objects.equals(image, o.image);
    }

    /**
     * @return the model read from the JSON string, or null if the string is null or unreadable
     */
    public static Provider fromJSON(String json) {
        // Jackson's readValue throws an unchecked exception for null content, and the IOException
        // catch below would not stop it.
        if (json == null) return null;
        try {
            return getObjectMapper().readValue(json, Provider.class);
        } catch (IOException e) {
            return null;
        }
    }

    public static final Parcelable.Creator<Provider> CREATOR = new Parcelable.Creator<Provider>() {
        @Override
        public Provider createFromParcel(Parcel in) {
            // The parcel must hold this model as one JSON string at the read position; a null
            // string there gives a null Provider.
            return fromJSON(in.readString());
        }

        @Override
        public Provider[] newArray(int size) {
            return new Provider[size];
        }
    };
}

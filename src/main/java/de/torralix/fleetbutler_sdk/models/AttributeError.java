/*
 * Describes one attribute's validation error as a name plus two string lists, parsed from backend
 * JSON by the shared mapper. It is rebuilt from a Parcel by reparsing a JSON string.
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
 * A AttributeError as the backend sends it; unknown JSON keys are skipped.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AttributeError extends BaseModel {

    @JsonProperty("name")
    public String name;

    @JsonProperty("reasons")
    public List<String> reasons;

    @JsonProperty("messages")
    public List<String> messages;

    @Override
    public boolean equals(Object other) {
        if (other == null || !getClass().equals(other.getClass())) return false;
        AttributeError o = (AttributeError) other;
        // reasons and messages are compared as lists, element by element and in order, so the same
        // strings in another order are not equal.
        return Objects.equals(name, o.name) &&
                Objects.equals(reasons, o.reasons) &&
                Objects.equals(messages, o.messages);
    }

    /**
     * @return the model read from the JSON string, or null if the string is null or unreadable
     */
    public static AttributeError fromJSON(String json) {
        if (json == null) return null;
        try {
            // A read failure such as malformed JSON surfaces as IOException and is returned as
            // null.
            return getObjectMapper().readValue(json, AttributeError.class);
        } catch (IOException e) {
            return null;
        }
    }

    public static final Parcelable.Creator<AttributeError> CREATOR = new Parcelable.Creator<AttributeError>() {
        @Override
        public AttributeError createFromParcel(Parcel in) {
            // The parcel must hold the model as a single JSON string; null or unreadable text
            // gives null.
            return fromJSON(in.readString());
        }

        @Override
        public AttributeError[] newArray(int size) {
            return new AttributeError[size];
        }
    };
}

/*
 * A Jackson model of one error object with code, title and detail strings. It is rebuilt through
 * fromJSON, also from a parcel, and compared on all three fields.
 */
package de.torralix.fleetbutler.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.torralix.fleetbutler_sdk.special_models.BaseModel;

import java.io.IOException;

/**
 * One entry of the errors list of a Graphiti answer.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class GraphitiError extends BaseModel {

    /**
     * Kept as text, so codes are compared with String.equals.
     */
    @JsonProperty("code")
    public String code;

    @JsonProperty("title")
    public String title;

    @JsonProperty("detail")
    public String detail;

    public static final Parcelable.Creator<GraphitiError> CREATOR = new Parcelable.Creator<GraphitiError>() {
        @Override
        public GraphitiError createFromParcel(Parcel source) {
            // The parcel holds the object as JSON; a null string yields a null element.
            String jsonString = source.readString();
            if (jsonString != null) {
                return fromJSON(jsonString);
            }
            return null;
        }

        @Override
        public GraphitiError[] newArray(int size) {
            return new GraphitiError[size];
        }
    };

    @Override
    public boolean equals(Object otherObject) {
        if (otherObject == null || !getClass().equals(otherObject.getClass())) {
            // The runtime classes must match exactly.
            return false;
        }
        GraphitiError compareObject = (GraphitiError) otherObject;
        // All three fields must match, and a null field equals only a null field. For example, two
        // errors with title "a", the same detail and no code are equal.
        return (this.code == null && compareObject.code == null || this.code != null && this.code.equals(compareObject.code)) &&
                (this.title == null && compareObject.title == null || this.title != null && this.title.equals(compareObject.title)) &&
                (this.detail == null && compareObject.detail == null || this.detail != null && this.detail.equals(compareObject.detail));
    }

    /**
     * Null input and any IOException both produce null.
     */
    public static GraphitiError fromJSON(String jsonString) {
        if (jsonString == null) return null;
        try {
            // Binds through the shared BaseModel mapper. Keys other than code, title and detail
            // are dropped because of the class annotation.
            return BaseModel.getObjectMapper().readValue(jsonString, GraphitiError.class);
        } catch (IOException e) {
            return null;
        }
    }
}

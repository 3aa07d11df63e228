/*
 * Stands for a JSON object whose content the app does not read. Unknown keys are skipped and there
 * are no fields, so fromJSON turns any JSON object, such as {} or {"ok":true}, into a new
 * EmptyHash. CREATOR does the same for the string it reads from a Parcel.
 */
package de.torralix.fleetbutler_sdk.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import de.torralix.fleetbutler_sdk.special_models.BaseModel;

import java.io.IOException;

/**
 * An empty JSON object, the answer of calls that return nothing else.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class EmptyHash extends BaseModel {

    @Override
    public boolean equals(Object other) {
        // With no fields to compare, any two EmptyHash instances are equal; only null or another
        // class gives false.
        if (other == null || !getClass().equals(other.getClass())) return false;
        return true;
    }

    /**
     * @return the model read from the JSON string, or null if the string is null or unreadable
     */
    public static EmptyHash fromJSON(String json) {
        if (json == null) return null;
        try {
            return getObjectMapper().readValue(json, EmptyHash.class);
        } catch (IOException e) {
            return null;
        }
    }

    public static final Parcelable.Creator<EmptyHash> CREATOR = new Parcelable.Creator<EmptyHash>() {
        @Override
        public EmptyHash createFromParcel(Parcel in) {
            return fromJSON(in.readString());
        }

        @Override
        public EmptyHash[] newArray(int size) {
            return new EmptyHash[size];
        }
    };
}

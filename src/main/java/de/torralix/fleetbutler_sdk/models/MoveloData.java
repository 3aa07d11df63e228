/*
 * Models a JSON payload that maps no fields, so any object parses to an empty instance. CREATOR
 * reads one string from the parcel and parses it with fromJSON, which uses the mapper from
 * getObjectMapper().
 */
package de.torralix.fleetbutler_sdk.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import de.torralix.fleetbutler_sdk.special_models.BaseModel;

import java.io.IOException;

/**
 * A MoveloData as the backend sends it; unknown JSON keys are skipped.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class MoveloData extends BaseModel {

    @Override
    public boolean equals(Object other) {
        // There is no state to compare, so every non-null instance of exactly this class equals
        // every other.
        if (other == null || !getClass().equals(other.getClass())) return false;
        return true;
    }

    /**
     * @return the model read from the JSON string, or null if the string is null or unreadable
     */
    public static MoveloData fromJSON(String json) {
        if (json == null) return null;
        try {
            // Malformed input throws IOException here and ends as null.
            return getObjectMapper().readValue(json, MoveloData.class);
        } catch (IOException e) {
            return null;
        }
    }

    public static final Parcelable.Creator<MoveloData> CREATOR = new Parcelable.Creator<MoveloData>() {
        @Override
        public MoveloData createFromParcel(Parcel in) {
            return fromJSON(in.readString());
        }

        @Override
        public MoveloData[] newArray(int size) {
            return new MoveloData[size];
        }
    };
}

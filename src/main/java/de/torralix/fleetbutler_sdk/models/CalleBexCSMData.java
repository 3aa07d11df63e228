/*
 * Declares no mapped fields, so parsing builds an empty instance, and every key in the input is
 * skipped because unknown keys are ignored. fromJSON and CREATOR follow the same JSON-string path
 * as the other models.
 */
package de.torralix.fleetbutler_sdk.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import de.torralix.fleetbutler_sdk.special_models.BaseModel;

import java.io.IOException;

/**
 * A CalleBexCSMData as the backend sends it; unknown JSON keys are skipped.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CalleBexCSMData extends BaseModel {

    @Override
    public boolean equals(Object other) {
        if (other == null || !getClass().equals(other.getClass())) return false;
        // With no fields to compare, any two instances of this exact class are equal.
        return true;
    }

    /**
     * @return the model read from the JSON string, or null if the string is null or unreadable
     */
    public static CalleBexCSMData fromJSON(String json) {
        if (json == null) return null;
        try {
            // Any JSON object gives an empty instance, and the input "null" gives null.
            return getObjectMapper().readValue(json, CalleBexCSMData.class);
        } catch (IOException e) {
            return null;
        }
    }

    public static final Parcelable.Creator<CalleBexCSMData> CREATOR = new Parcelable.Creator<CalleBexCSMData>() {
        @Override
        public CalleBexCSMData createFromParcel(Parcel in) {
            // The parcel string is parsed only to produce an empty instance.
            return fromJSON(in.readString());
        }

        @Override
        public CalleBexCSMData[] newArray(int size) {
            return new CalleBexCSMData[size];
        }
    };
}

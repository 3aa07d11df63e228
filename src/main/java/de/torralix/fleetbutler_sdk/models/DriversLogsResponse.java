/*
 * Wraps the drivers_logs list of a backend response in driversLogs. It is built from text by
 * fromJSON, and from a Parcel by CREATOR, which reads one string and parses it the same way;
 * equals compares only that list.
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
 * A DriversLogsResponse as the backend sends it; unknown JSON keys are skipped.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DriversLogsResponse extends BaseModel {

    /**
     * The key drivers_logs maps onto driversLogs only through this annotation; an answer without
     * the key leaves the field null, not an empty list.
     */
    @JsonProperty("drivers_logs")
    public List<DriversLog> driversLogs;

    @Override
    public boolean equals(Object other) {
        if (other == null || !getClass().equals(other.getClass())) return false;
        DriversLogsResponse o = (DriversLogsResponse) other;
        // Order matters: the lists must hold equal DriversLog entries at every index, so the same
        // logs in another order compare unequal.
        return Objects.equals(driversLogs, o.driversLogs);
    }

    /**
     * @return the model read from the JSON string, or null if the string is null or unreadable
     */
    public static DriversLogsResponse fromJSON(String json) {
        if (json == null) return null;
        try {
            return getObjectMapper().readValue(json, DriversLogsResponse.class);
        } catch (IOException e) {
            return null;
        }
    }

    public static final Parcelable.Creator<DriversLogsResponse> CREATOR = new Parcelable.Creator<DriversLogsResponse>() {
        @Override
        public DriversLogsResponse createFromParcel(Parcel in) {
            return fromJSON(in.readString());
        }

        @Override
        public DriversLogsResponse[] newArray(int size) {
            return new DriversLogsResponse[size];
        }
    };
}

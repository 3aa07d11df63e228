/*
 * Wraps the backend's list of charging stations in a single field. fromJSON parses the list and
 * every nested ChargingStation in one call, and one unreadable station makes the result null.
 * CREATOR restores the response from a Parcel by reading one JSON string. equals compares the two
 * lists element by element in order.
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
 * A ChargingStationResponse as the backend sends it; unknown JSON keys are skipped.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ChargingStationResponse extends BaseModel {

    /**
     * Null if "charging_stations" is missing, empty if it is an empty array; equals treats these
     * two cases as different.
     */
    @JsonProperty("charging_stations")
    public List<ChargingStation> chargingStations;

    @Override
    public boolean equals(Object other) {
        if (other == null || !getClass().equals(other.getClass())) return false;
        ChargingStationResponse o = (ChargingStationResponse) other;
        // List.equals requires the same size and equal stations at each position, so reordering
        // makes two responses unequal.
        return Objects.equals(chargingStations, o.chargingStations);
    }

    /**
     * @return the model read from the JSON string, or null if the string is null or unreadable
     */
    public static ChargingStationResponse fromJSON(String json) {
        if (json == null) return null;
        try {
            // Catches only IOException; runtime exceptions propagate.
            return getObjectMapper().readValue(json, ChargingStationResponse.class);
        } catch (IOException e) {
            return null;
        }
    }

    public static final Parcelable.Creator<ChargingStationResponse> CREATOR = new Parcelable.Creator<ChargingStationResponse>() {
        @Override
        public ChargingStationResponse createFromParcel(Parcel in) {
            // The full list must be carried through the parcel as one JSON string.
            return fromJSON(in.readString());
        }

        @Override
        public ChargingStationResponse[] newArray(int size) {
            return new ChargingStationResponse[size];
        }
    };
}

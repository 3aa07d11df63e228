/*
 * Holds the vehicle type names the discovery filters list, as parsed from Graphiti. Parcels carry
 * it as a JSON string: createFromParcel passes that string to fromJSON, which uses BaseModel's
 * shared mapper and returns null on any parse failure.
 */
package de.torralix.fleetbutler.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.torralix.fleetbutler_sdk.special_models.BaseModel;

import java.io.IOException;
import java.util.List;

/**
 * The vehicle types the discovery filters offer.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class GraphitiVehicleTypesResponse extends BaseModel {

    /**
     * Plain strings, not EnumVehicleType, so a type value the app doesn't know still arrives
     * intact.
     */
    @JsonProperty("vehicle_types")
    public List<String> vehicleTypes;

    public static final Parcelable.Creator<GraphitiVehicleTypesResponse> CREATOR = new Parcelable.Creator<GraphitiVehicleTypesResponse>() {
        @Override
        public GraphitiVehicleTypesResponse createFromParcel(Parcel source) {
            // The parcel holds the object as JSON; a null string yields a null element.
            String jsonString = source.readString();
            if (jsonString != null) {
                return fromJSON(jsonString);
            }
            return null;
        }

        @Override
        public GraphitiVehicleTypesResponse[] newArray(int size) {
            return new GraphitiVehicleTypesResponse[size];
        }
    };

    @Override
    public boolean equals(Object otherObject) {
        if (otherObject == null || !getClass().equals(otherObject.getClass())) {
            return false;
        }
        GraphitiVehicleTypesResponse compareObject = (GraphitiVehicleTypesResponse) otherObject;
        // List.equals makes order matter: ["car", "van"] and ["van", "car"] are unequal, and a
        // null list never equals an empty one.
        return (this.vehicleTypes == null && compareObject.vehicleTypes == null || this.vehicleTypes != null && this.vehicleTypes.equals(compareObject.vehicleTypes));
    }

    /**
     * Null input and any IOException both produce null.
     */
    public static GraphitiVehicleTypesResponse fromJSON(String jsonString) {
        if (jsonString == null) return null;
        try {
            // Keys besides vehicle_types are ignored by the class annotation, so an answer with
            // extra fields still parses.
            return BaseModel.getObjectMapper().readValue(jsonString, GraphitiVehicleTypesResponse.class);
        } catch (IOException e) {
            return null;
        }
    }
}

/*
 * Describes a vehicle model by id and name, with its CarManufacturer nested inside; Car refers to
 * it through its car_model key. fromJSON parses the whole tree in one Jackson call with the shared
 * object mapper. CREATOR restores an instance by reading one JSON string from a parcel. equals
 * compares the three fields, and the nested CarManufacturer is compared through its own equals.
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
 * A CarModel as the backend sends it; unknown JSON keys are skipped.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CarModel extends BaseModel {

    @JsonProperty("id")
    public Integer id;

    @JsonProperty("name")
    public String name;

    @JsonProperty("car_manufacturer")
    public CarManufacturer carManufacturer;

    @Override
    public boolean equals(Object other) {
        if (other == null || !getClass().equals(other.getClass())) return false;
        CarModel o = (CarModel) other;
        // The same id and name with different manufacturers, or with one manufacturer null, make
        // two models unequal.
        return Objects.equals(id, o.id) &&
                Objects.equals(name, o.name) &&
                Objects.equals(carManufacturer, o.carManufacturer);
    }

    /**
     * @return the model read from the JSON string, or null if the string is null or unreadable
     */
    public static CarModel fromJSON(String json) {
        if (json == null) return null;
        try {
            // A manufacturer object that cannot be read fails the whole parse and returns null.
            return getObjectMapper().readValue(json, CarModel.class);
        } catch (IOException e) {
            return null;
        }
    }

    public static final Parcelable.Creator<CarModel> CREATOR = new Parcelable.Creator<CarModel>() {
        @Override
        public CarModel createFromParcel(Parcel in) {
            // A null string yields null.
            return fromJSON(in.readString());
        }

        @Override
        public CarModel[] newArray(int size) {
            return new CarModel[size];
        }
    };
}

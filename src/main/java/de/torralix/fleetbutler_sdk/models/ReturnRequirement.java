/*
 * Lists what a return must satisfy: a list of areas, whether the car must be charging, and a fuel
 * value, all read from backend JSON by fromJSON. Every field is boxed or a list, so a requirement
 * the JSON leaves out stays null rather than becoming false, 0 or empty.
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
 * A ReturnRequirement as the backend sends it; unknown JSON keys are skipped.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ReturnRequirement extends BaseModel {

    /**
     * null when the key is absent and an empty list when the JSON sends []; equals treats these
     * two as different.
     */
    @JsonProperty("areas")
    public List<Area> areas;

    /**
     * Boxed Boolean: null means the JSON did not say, which is distinct from false.
     */
    @JsonProperty("must_be_charging")
    public Boolean mustBeCharging;

    @JsonProperty("fuel")
    public Integer fuel;

    @Override
    public boolean equals(Object other) {
        if (other == null || !getClass().equals(other.getClass())) return false;
        ReturnRequirement o = (ReturnRequirement) other;
        // areas is compared with List.equals, element by element in order, so the result depends
        // on Area's equals.
        return Objects.equals(areas, o.areas) &&
                Objects.equals(mustBeCharging, o.mustBeCharging) &&
                Objects.equals(fuel, o.fuel);
    }

    /**
     * @return the model read from the JSON string, or null if the string is null or unreadable
     */
    public static ReturnRequirement fromJSON(String json) {
        if (json == null) return null;
        try {
            return getObjectMapper().readValue(json, ReturnRequirement.class);
        } catch (IOException e) {
            return null;
        }
    }

    public static final Parcelable.Creator<ReturnRequirement> CREATOR = new Parcelable.Creator<ReturnRequirement>() {
        @Override
        public ReturnRequirement createFromParcel(Parcel in) {
            // A null string in the parcel gives a null result without throwing.
            return fromJSON(in.readString());
        }

        @Override
        public ReturnRequirement[] newArray(int size) {
            return new ReturnRequirement[size];
        }
    };
}

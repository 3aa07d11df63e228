/*
 * Holds one damage location as four values that Jackson reads from the keys id, name, x and y.
 * fromJSON builds it from text, and CREATOR rebuilds an instance from a Parcel by reading one
 * string and parsing it as JSON. Whatever writes the parcel must therefore put the whole model
 * there as a single JSON string. equals compares field by field.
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
 * A DamageLocation as the backend sends it; unknown JSON keys are skipped.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DamageLocation extends BaseModel {

    @JsonProperty("id")
    public Integer id;

    @JsonProperty("name")
    public String name;

    @JsonProperty("x")
    public Integer x;

    @JsonProperty("y")
    public Integer y;

    @Override
    public boolean equals(Object other) {
        if (other == null || !getClass().equals(other.getClass())) return false;
        DamageLocation o = (DamageLocation) other;
        // Boxed Integers are compared with equals, not ==, so two locations with x = 1000 match
        // even when the Integer objects are distinct; a missing key leaves null, which matches
        // only null.
        return Objects.equals(id, o.id) &&
                Objects.equals(name, o.name) &&
                Objects.equals(x, o.x) &&
                Objects.equals(y, o.y);
    }

    /**
     * @return the model read from the JSON string, or null if the string is null or unreadable
     */
    public static DamageLocation fromJSON(String json) {
        if (json == null) return null;
        try {
            return getObjectMapper().readValue(json, DamageLocation.class);
        } catch (IOException e) {
            return null;
        }
    }

    public static final Parcelable.Creator<DamageLocation> CREATOR = new Parcelable.Creator<DamageLocation>() {
        @Override
        public DamageLocation createFromParcel(Parcel in) {
            return fromJSON(in.readString());
        }

        @Override
        public DamageLocation[] newArray(int size) {
            return new DamageLocation[size];
        }
    };
}

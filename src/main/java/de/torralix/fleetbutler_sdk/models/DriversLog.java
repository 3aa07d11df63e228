/*
 * Holds one drivers' log entry: an id, a kind and a purpose string. Jackson fills the fields
 * through fromJSON, and CREATOR feeds the one string it reads from a Parcel into that same method.
 * equals compares all three fields by value.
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
 * A DriversLog as the backend sends it; unknown JSON keys are skipped.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DriversLog extends BaseModel {

    @JsonProperty("id")
    public Integer id;

    /**
     * kind is read into EnumDriversLogKind rather than kept as raw text; an absent key leaves it
     * null.
     */
    @JsonProperty("kind")
    public EnumDriversLogKind kind;

    @JsonProperty("purpose")
    public String purpose;

    @Override
    public boolean equals(Object other) {
        if (other == null || !getClass().equals(other.getClass())) return false;
        DriversLog o = (DriversLog) other;
        // Equality covers every field, not the id alone, so two logs with the same id but a
        // different purpose are not equal.
        return Objects.equals(id, o.id) &&
                Objects.equals(kind, o.kind) &&
                Objects.equals(purpose, o.purpose);
    }

    /**
     * @return the model read from the JSON string, or null if the string is null or unreadable
     */
    public static DriversLog fromJSON(String json) {
        if (json == null) return null;
        try {
            return getObjectMapper().readValue(json, DriversLog.class);
        } catch (IOException e) {
            return null;
        }
    }

    public static final Parcelable.Creator<DriversLog> CREATOR = new Parcelable.Creator<DriversLog>() {
        @Override
        public DriversLog createFromParcel(Parcel in) {
            return fromJSON(in.readString());
        }

        @Override
        public DriversLog[] newArray(int size) {
            return new DriversLog[size];
        }
    };
}

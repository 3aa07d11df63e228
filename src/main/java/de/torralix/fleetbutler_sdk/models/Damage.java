/*
 * Records a vehicle damage entry from backend JSON: id, kind, a DamageLocation and a list of Image
 * objects. fromJSON builds the entry and all nested objects in one readValue call, so one
 * unreadable image returns null for the whole damage. CREATOR restores an instance from a Parcel
 * by reading one JSON string. equals compares all four fields, with the images compared in order.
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
 * A Damage as the backend sends it; unknown JSON keys are skipped.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Damage extends BaseModel {

    @JsonProperty("id")
    public Integer id;

    /**
     * Enum constant mapped from "kind"; null when the key is absent.
     */
    @JsonProperty("kind")
    public EnumDamageKind kind;

    /**
     * Read from the "location_record" key, not "location".
     */
    @JsonProperty("location_record")
    public DamageLocation locationRecord;

    /**
     * Null when the key is missing, empty for an empty array; equals treats the two as different,
     * and image order matters.
     */
    @JsonProperty("images")
    public List<Image> images;

    @Override
    public boolean equals(Object other) {
        if (other == null || !getClass().equals(other.getClass())) return false;
        Damage o = (Damage) other;
        // Every field must match, so the same id with a different image list is unequal.
        return Objects.equals(id, o.id) &&
                Objects.equals(kind, o.kind) &&
                Objects.equals(locationRecord, o.locationRecord) &&
                Objects.equals(images, o.images);
    }

    /**
     * @return the model read from the JSON string, or null if the string is null or unreadable
     */
    public static Damage fromJSON(String json) {
        if (json == null) return null;
        try {
            // Only IOException is caught; runtime exceptions reach the caller.
            return getObjectMapper().readValue(json, Damage.class);
        } catch (IOException e) {
            return null;
        }
    }

    public static final Parcelable.Creator<Damage> CREATOR = new Parcelable.Creator<Damage>() {
        @Override
        public Damage createFromParcel(Parcel in) {
            // The parcel must hold the damage as one JSON string.
            return fromJSON(in.readString());
        }

        @Override
        public Damage[] newArray(int size) {
            return new Damage[size];
        }
    };
}

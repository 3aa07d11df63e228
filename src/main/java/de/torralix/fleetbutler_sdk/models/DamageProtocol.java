/*
 * Groups the damage categories with the damages themselves, both as lists that Jackson fills from
 * the categories and damages keys. Text enters through fromJSON, and CREATOR reuses that path by
 * reading one string from the Parcel. A parcel holding malformed JSON therefore yields null rather
 * than an exception.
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
 * A DamageProtocol as the backend sends it; unknown JSON keys are skipped.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DamageProtocol extends BaseModel {

    @JsonProperty("categories")
    public List<DamageCategory> categories;

    @JsonProperty("damages")
    public List<Damage> damages;

    @Override
    public boolean equals(Object other) {
        if (other == null || !getClass().equals(other.getClass())) return false;
        DamageProtocol o = (DamageProtocol) other;
        // Both lists must match in order, element by element, through DamageCategory and Damage
        // equality; a protocol with damages null is not equal to one with damages [].
        return Objects.equals(categories, o.categories) &&
                Objects.equals(damages, o.damages);
    }

    /**
     * @return the model read from the JSON string, or null if the string is null or unreadable
     */
    public static DamageProtocol fromJSON(String json) {
        if (json == null) return null;
        try {
            return getObjectMapper().readValue(json, DamageProtocol.class);
        } catch (IOException e) {
            return null;
        }
    }

    public static final Parcelable.Creator<DamageProtocol> CREATOR = new Parcelable.Creator<DamageProtocol>() {
        @Override
        public DamageProtocol createFromParcel(Parcel in) {
            return fromJSON(in.readString());
        }

        @Override
        public DamageProtocol[] newArray(int size) {
            return new DamageProtocol[size];
        }
    };
}

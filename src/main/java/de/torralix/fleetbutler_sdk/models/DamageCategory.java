/*
 * Holds one damage category parsed by Jackson from the backend's JSON, with its nested image and
 * its list of DamageLocation entries. Instances come from fromJSON, either directly or through
 * CREATOR. CREATOR reads a single string out of a Parcel and hands it to fromJSON, so parcel data
 * travels as JSON text rather than field by field. equals compares all four fields by value,
 * nesting into Image and DamageLocation equality.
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
 * A DamageCategory as the backend sends it; unknown JSON keys are skipped.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DamageCategory extends BaseModel {

    @JsonProperty("id")
    public Integer id;

    @JsonProperty("name")
    public String name;

    @JsonProperty("image")
    public Image image;

    @JsonProperty("locations")
    public List<DamageLocation> locations;

    @Override
    public boolean equals(Object other) {
        // Exact class match rather than instanceof, so a subclass instance never equals a
        // DamageCategory even when every field is identical.
        if (other == null || !getClass().equals(other.getClass())) return false;
        DamageCategory o = (DamageCategory) other;
        // locations compares as ordered lists, so [A, B] and [B, A] differ, and a null list equals
        // only null, not an empty list.
        return Objects.equals(id, o.id) &&
                Objects.equals(name, o.name) &&
                Objects.equals(image, o.image) &&
                Objects.equals(locations, o.locations);
    }

    /**
     * @return the model read from the JSON string, or null if the string is null or unreadable
     */
    public static DamageCategory fromJSON(String json) {
        if (json == null) return null;
        try {
            return getObjectMapper().readValue(json, DamageCategory.class);
        } catch (IOException e) {
            return null;
        }
    }

    public static final Parcelable.Creator<DamageCategory> CREATOR = new Parcelable.Creator<DamageCategory>() {
        @Override
        public DamageCategory createFromParcel(Parcel in) {
            return fromJSON(in.readString());
        }

        @Override
        public DamageCategory[] newArray(int size) {
            return new DamageCategory[size];
        }
    };
}

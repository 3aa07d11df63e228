/*
 * Models a car in a public listing as an id plus its minimum Pricing. getObjectMapper is not
 * declared here, so it is the static method inherited from BaseModel, and its settings govern
 * every read. The Parcel creator feeds into the same fromJSON.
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
 * A PublicCar as the backend sends it; unknown JSON keys are skipped.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PublicCar extends BaseModel {

    /**
     * Boxed Integer, so a missing "id" key stays null rather than becoming 0.
     */
    @JsonProperty("id")
    public Integer id;

    @JsonProperty("minimum_pricing")
    public Pricing minimumPricing;

    @Override
    public boolean equals(Object other) {
        if (other == null || !getClass().equals(other.getClass())) return false;
        PublicCar o = (PublicCar) other;
        // Objects.equals treats two nulls as equal, so two cars with no id and no pricing compare
        // equal.
        return Objects.equals(id, o.id) &&
                Objects.equals(minimumPricing, o.minimumPricing);
    }

    /**
     * @return the model read from the JSON string, or null if the string is null or unreadable
     */
    public static PublicCar fromJSON(String json) {
        if (json == null) return null;
        try {
            return getObjectMapper().readValue(json, PublicCar.class);
        } catch (IOException e) {
            // Jackson's parse and mapping errors extend IOException, so malformed JSON ends here
            // as null, just like a null argument.
            return null;
        }
    }

    public static final Parcelable.Creator<PublicCar> CREATOR = new Parcelable.Creator<PublicCar>() {
        @Override
        public PublicCar createFromParcel(Parcel in) {
            return fromJSON(in.readString());
        }

        @Override
        public PublicCar[] newArray(int size) {
            return new PublicCar[size];
        }
    };
}

/*
 * Describes one line of a price breakdown, decoded from JSON: a count, a title, a per-unit price,
 * included km per unit and a total. Pricing holds a list of these. fromJSON parses via
 * getObjectMapper() and returns null on failure, and CREATOR reads one parcel string into
 * fromJSON.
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
 * A PricingSlot as the backend sends it; unknown JSON keys are skipped.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PricingSlot extends BaseModel {

    @JsonProperty("count")
    public Integer count;

    @JsonProperty("title")
    public String title;

    @JsonProperty("to_pay_per_unit")
    public Currency toPayPerUnit;

    @JsonProperty("km_included_per_unit")
    public Integer kmIncludedPerUnit;

    /**
     * Stored as sent; nothing here checks it against count times toPayPerUnit.
     */
    @JsonProperty("total")
    public Currency total;

    @Override
    public boolean equals(Object other) {
        if (other == null || !getClass().equals(other.getClass())) return false;
        PricingSlot o = (PricingSlot) other;
        // All five fields take part. The Currency fields make slots equal only if Currency.equals
        // holds for both.
        return Objects.equals(count, o.count) &&
                Objects.equals(title, o.title) &&
                Objects.equals(toPayPerUnit, o.toPayPerUnit) &&
                Objects.equals(kmIncludedPerUnit, o.kmIncludedPerUnit) &&
                Objects.equals(total, o.total);
    }

    /**
     * @return the model read from the JSON string, or null if the string is null or unreadable
     */
    public static PricingSlot fromJSON(String json) {
        if (json == null) return null;
        try {
            return getObjectMapper().readValue(json, PricingSlot.class);
        } catch (IOException e) {
            return null;
        }
    }

    public static final Parcelable.Creator<PricingSlot> CREATOR = new Parcelable.Creator<PricingSlot>() {
        @Override
        public PricingSlot createFromParcel(Parcel in) {
            // Returns null when the parcel string does not parse.
            return fromJSON(in.readString());
        }

        @Override
        public PricingSlot[] newArray(int size) {
            return new PricingSlot[size];
        }
    };
}

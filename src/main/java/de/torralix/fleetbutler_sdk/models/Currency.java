/*
 * Represents a money amount from backend JSON as whole cents plus a display string. Coupon and
 * CruisingRange nest it, so their fromJSON calls parse it too. CREATOR rebuilds an instance from a
 * Parcel by reading one JSON string. equals compares both the number and the text.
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
 * A Currency as the backend sends it; unknown JSON keys are skipped.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Currency extends BaseModel {

    /**
     * Integer, so amounts beyond the int range fail the parse and make the enclosing model null.
     */
    @JsonProperty("cents")
    public Integer cents;

    /**
     * Display text as sent; nothing here derives it from cents or checks that the two agree.
     */
    @JsonProperty("formatted")
    public String formatted;

    @Override
    public boolean equals(Object other) {
        if (other == null || !getClass().equals(other.getClass())) return false;
        Currency o = (Currency) other;
        // Both parts must match: cents 500 with formatted null does not equal cents 500 with any
        // non-null formatted text.
        return Objects.equals(cents, o.cents) &&
                Objects.equals(formatted, o.formatted);
    }

    /**
     * @return the model read from the JSON string, or null if the string is null or unreadable
     */
    public static Currency fromJSON(String json) {
        if (json == null) return null;
        try {
            // Returns null on IOException; other exceptions propagate.
            return getObjectMapper().readValue(json, Currency.class);
        } catch (IOException e) {
            return null;
        }
    }

    public static final Parcelable.Creator<Currency> CREATOR = new Parcelable.Creator<Currency>() {
        @Override
        public Currency createFromParcel(Parcel in) {
            // Reads one JSON string from the parcel; null gives null.
            return fromJSON(in.readString());
        }

        @Override
        public Currency[] newArray(int size) {
            return new Currency[size];
        }
    };
}

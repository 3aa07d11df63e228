/*
 * Holds a single href string decoded from JSON. fromJSON returns null for a null or unreadable
 * string. CREATOR rebuilds an instance by reading one string from the parcel and passing it to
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
 * A PaymentConfiguration as the backend sends it; unknown JSON keys are skipped.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PaymentConfiguration extends BaseModel {

    @JsonProperty("href")
    public String href;

    @Override
    public boolean equals(Object other) {
        if (other == null || !getClass().equals(other.getClass())) return false;
        PaymentConfiguration o = (PaymentConfiguration) other;
        // Two configurations are equal exactly when their href strings match as text or are both
        // null. Other JSON keys are dropped at parse time, so they never affect this.
        return Objects.equals(href, o.href);
    }

    /**
     * @return the model read from the JSON string, or null if the string is null or unreadable
     */
    public static PaymentConfiguration fromJSON(String json) {
        if (json == null) return null;
        try {
            return getObjectMapper().readValue(json, PaymentConfiguration.class);
        } catch (IOException e) {
            return null;
        }
    }

    public static final Parcelable.Creator<PaymentConfiguration> CREATOR = new Parcelable.Creator<PaymentConfiguration>() {
        @Override
        public PaymentConfiguration createFromParcel(Parcel in) {
            // The parcel must hold a JSON string at the read position. A null string yields null.
            return fromJSON(in.readString());
        }

        @Override
        public PaymentConfiguration[] newArray(int size) {
            return new PaymentConfiguration[size];
        }
    };
}

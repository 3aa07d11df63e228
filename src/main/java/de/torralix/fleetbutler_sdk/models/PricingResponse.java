/*
 * Wraps one Pricing object taken from the pricing key of a JSON response. fromJSON parses the full
 * tree in one call and returns null on a null or unreadable string. CREATOR reads one string from
 * the parcel and passes it to fromJSON.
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
 * A PricingResponse as the backend sends it; unknown JSON keys are skipped.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PricingResponse extends BaseModel {

    @JsonProperty("pricing")
    public Pricing pricing;

    @Override
    public boolean equals(Object other) {
        if (other == null || !getClass().equals(other.getClass())) return false;
        PricingResponse o = (PricingResponse) other;
        // Equality rests entirely on Pricing.equals, which compares every price field. A missing
        // pricing key on both sides counts as equal.
        return Objects.equals(pricing, o.pricing);
    }

    /**
     * @return the model read from the JSON string, or null if the string is null or unreadable
     */
    public static PricingResponse fromJSON(String json) {
        if (json == null) return null;
        try {
            // If the nested pricing fails to bind, the whole response comes back null, not a
            // response with null pricing.
            return getObjectMapper().readValue(json, PricingResponse.class);
        } catch (IOException e) {
            return null;
        }
    }

    public static final Parcelable.Creator<PricingResponse> CREATOR = new Parcelable.Creator<PricingResponse>() {
        @Override
        public PricingResponse createFromParcel(Parcel in) {
            return fromJSON(in.readString());
        }

        @Override
        public PricingResponse[] newArray(int size) {
            return new PricingResponse[size];
        }
    };
}

/*
 * Wraps the list of buyable coupons returned by the backend. fromJSON parses a JSON string with
 * the shared object mapper, and each nested BuyableCoupon is built in the same pass. CREATOR
 * restores an instance by reading a single string from a parcel and passing it to fromJSON. equals
 * compares the lists.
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
 * A BuyableCouponsResponse as the backend sends it; unknown JSON keys are skipped.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class BuyableCouponsResponse extends BaseModel {

    @JsonProperty("coupons")
    public List<BuyableCoupon> coupons;

    @Override
    public boolean equals(Object other) {
        if (other == null || !getClass().equals(other.getClass())) return false;
        BuyableCouponsResponse o = (BuyableCouponsResponse) other;
        // Compares element by element in order through BuyableCoupon.equals, so reordered coupons
        // are unequal. A null list and an empty list are also unequal.
        return Objects.equals(coupons, o.coupons);
    }

    /**
     * @return the model read from the JSON string, or null if the string is null or unreadable
     */
    public static BuyableCouponsResponse fromJSON(String json) {
        if (json == null) return null;
        try {
            // Any coupon that cannot be read makes the whole call return null.
            return getObjectMapper().readValue(json, BuyableCouponsResponse.class);
        } catch (IOException e) {
            return null;
        }
    }

    public static final Parcelable.Creator<BuyableCouponsResponse> CREATOR = new Parcelable.Creator<BuyableCouponsResponse>() {
        @Override
        public BuyableCouponsResponse createFromParcel(Parcel in) {
            // A null string yields null.
            return fromJSON(in.readString());
        }

        @Override
        public BuyableCouponsResponse[] newArray(int size) {
            return new BuyableCouponsResponse[size];
        }
    };
}

/*
 * Wraps the backend's coupon list in one field. fromJSON parses the list and each nested Coupon in
 * a single call and returns null if any part cannot be read. CREATOR rebuilds the response from a
 * Parcel by reading one JSON string. equals compares the lists in order, coupon by coupon.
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
 * A CouponsResponse as the backend sends it; unknown JSON keys are skipped.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CouponsResponse extends BaseModel {

    /**
     * Null when "coupons" is missing, empty for an empty array; these compare as unequal.
     */
    @JsonProperty("coupons")
    public List<Coupon> coupons;

    @Override
    public boolean equals(Object other) {
        if (other == null || !getClass().equals(other.getClass())) return false;
        CouponsResponse o = (CouponsResponse) other;
        // Order-sensitive: coupons [A, B] and [B, A] make two responses differ.
        return Objects.equals(coupons, o.coupons);
    }

    /**
     * @return the model read from the JSON string, or null if the string is null or unreadable
     */
    public static CouponsResponse fromJSON(String json) {
        if (json == null) return null;
        try {
            // IOException from any coupon yields null for the whole response.
            return getObjectMapper().readValue(json, CouponsResponse.class);
        } catch (IOException e) {
            return null;
        }
    }

    public static final Parcelable.Creator<CouponsResponse> CREATOR = new Parcelable.Creator<CouponsResponse>() {
        @Override
        public CouponsResponse createFromParcel(Parcel in) {
            // Reads one JSON string from the parcel and parses it.
            return fromJSON(in.readString());
        }

        @Override
        public CouponsResponse[] newArray(int size) {
            return new CouponsResponse[size];
        }
    };
}

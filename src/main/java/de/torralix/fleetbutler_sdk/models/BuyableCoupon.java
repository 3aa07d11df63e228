/*
 * Describes a coupon offered for purchase: labels, two Currency amounts, a ValidityPeriod and a
 * list of Attachment legal documents, all decoded from backend JSON in one pass. fromJSON parses
 * with the shared object mapper and returns null on null or unreadable input. CREATOR rebuilds an
 * instance from the single JSON string stored in a parcel. equals compares all seven fields.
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
 * A BuyableCoupon as the backend sends it; unknown JSON keys are skipped.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class BuyableCoupon extends BaseModel {

    @JsonProperty("id")
    public Integer id;

    @JsonProperty("label")
    public String label;

    @JsonProperty("description")
    public String description;

    /**
     * value and totalToPay are separate Currency objects and are compared on their own, so coupons
     * with the same value but different totals are not equal.
     */
    @JsonProperty("value")
    public Currency value;

    @JsonProperty("total_to_pay")
    public Currency totalToPay;

    @JsonProperty("validity_period")
    public ValidityPeriod validityPeriod;

    /**
     * A missing legal_documents key leaves this null rather than an empty list, so check for null
     * before iterating.
     */
    @JsonProperty("legal_documents")
    public List<Attachment> legalDocuments;

    @Override
    public boolean equals(Object other) {
        if (other == null || !getClass().equals(other.getClass())) return false;
        BuyableCoupon o = (BuyableCoupon) other;
        // Every field takes part. A field added to the class must also be added here, or two
        // coupons that differ only in that field will compare equal.
        return Objects.equals(id, o.id) &&
                Objects.equals(label, o.label) &&
                Objects.equals(description, o.description) &&
                Objects.equals(value, o.value) &&
                Objects.equals(totalToPay, o.totalToPay) &&
                Objects.equals(validityPeriod, o.validityPeriod) &&
                Objects.equals(legalDocuments, o.legalDocuments);
    }

    /**
     * @return the model read from the JSON string, or null if the string is null or unreadable
     */
    public static BuyableCoupon fromJSON(String json) {
        if (json == null) return null;
        try {
            // A failure in any nested Currency, ValidityPeriod or Attachment makes the whole parse
            // fail and return null.
            return getObjectMapper().readValue(json, BuyableCoupon.class);
        } catch (IOException e) {
            return null;
        }
    }

    public static final Parcelable.Creator<BuyableCoupon> CREATOR = new Parcelable.Creator<BuyableCoupon>() {
        @Override
        public BuyableCoupon createFromParcel(Parcel in) {
            // Expects exactly one string in the parcel holding the coupon's JSON.
            return fromJSON(in.readString());
        }

        @Override
        public BuyableCoupon[] newArray(int size) {
            return new BuyableCoupon[size];
        }
    };
}

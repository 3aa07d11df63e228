/*
 * Describes a price breakdown for a from/until period, decoded from JSON. It holds a total, a
 * per-km rate, a base fee, km counts and charges, a minimum adjustment, a list of PricingSlot
 * details and a coupon. fromJSON parses the whole tree in one readValue call and returns null if
 * any part fails, and CREATOR reads one parcel string into fromJSON. equals compares all eleven
 * fields, calling the equals of Currency, Coupon, PricingSlot and Calendar.
 */
package de.torralix.fleetbutler_sdk.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.torralix.fleetbutler_sdk.special_models.BaseModel;

import java.io.IOException;
import java.util.Calendar;
import java.util.List;
import java.util.Objects;

/**
 * A Pricing as the backend sends it; unknown JSON keys are skipped.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Pricing extends BaseModel {

    /**
     * Calendar.equals also compares settings such as time zone, so equal instants in different
     * zones are unequal.
     */
    @JsonProperty("from")
    public Calendar from;

    @JsonProperty("until")
    public Calendar until;

    @JsonProperty("total_to_pay")
    public Currency totalToPay;

    @JsonProperty("to_pay_per_km")
    public Currency toPayPerKm;

    @JsonProperty("base_fee")
    public Currency baseFee;

    @JsonProperty("km")
    public Integer km;

    /**
     * Kept separately from km. The code stores both as sent and derives neither from the other.
     */
    @JsonProperty("km_to_charge")
    public Integer kmToCharge;

    @JsonProperty("km_charge")
    public Currency kmCharge;

    @JsonProperty("minimal_value_adjustment_charge")
    public Currency minimalValueAdjustmentCharge;

    /**
     * Order-sensitive in equals: the same slots in another order make two pricings unequal.
     */
    @JsonProperty("details")
    public List<PricingSlot> details;

    @JsonProperty("coupon")
    public Coupon coupon;

    @Override
    public boolean equals(Object other) {
        if (other == null || !getClass().equals(other.getClass())) return false;
        Pricing o = (Pricing) other;
        // Any null field matches only a null field on the other side.
        return Objects.equals(from, o.from) &&
                Objects.equals(until, o.until) &&
                Objects.equals(totalToPay, o.totalToPay) &&
                Objects.equals(toPayPerKm, o.toPayPerKm) &&
                Objects.equals(baseFee, o.baseFee) &&
                Objects.equals(km, o.km) &&
                Objects.equals(kmToCharge, o.kmToCharge) &&
                Objects.equals(kmCharge, o.kmCharge) &&
                Objects.equals(minimalValueAdjustmentCharge, o.minimalValueAdjustmentCharge) &&
                Objects.equals(details, o.details) &&
                Objects.equals(coupon, o.coupon);
    }

    /**
     * @return the model read from the JSON string, or null if the string is null or unreadable
     */
    public static Pricing fromJSON(String json) {
        if (json == null) return null;
        try {
            return getObjectMapper().readValue(json, Pricing.class);
        } catch (IOException e) {
            return null;
        }
    }

    public static final Parcelable.Creator<Pricing> CREATOR = new Parcelable.Creator<Pricing>() {
        @Override
        public Pricing createFromParcel(Parcel in) {
            return fromJSON(in.readString());
        }

        @Override
        public Pricing[] newArray(int size) {
            return new Pricing[size];
        }
    };
}

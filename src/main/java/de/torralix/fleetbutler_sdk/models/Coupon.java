/*
 * Models a coupon from backend JSON: id, code, label, description, three Currency amounts, an
 * auto-apply flag and an expiry time. fromJSON parses it with its nested Currency objects in one
 * readValue call, so one unreadable amount returns null for the whole coupon. CREATOR restores an
 * instance from a Parcel by reading one JSON string. equals compares all nine fields, and
 * CouponsResponse compares its coupons through it.
 */
package de.torralix.fleetbutler_sdk.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.torralix.fleetbutler_sdk.special_models.BaseModel;

import java.io.IOException;
import java.util.Calendar;
import java.util.Objects;

/**
 * A Coupon as the backend sends it; unknown JSON keys are skipped.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Coupon extends BaseModel {

    @JsonProperty("id")
    public Integer id;

    /**
     * Compared as exact text in equals; nothing here trims or changes its case.
     */
    @JsonProperty("code")
    public String code;

    @JsonProperty("label")
    public String label;

    @JsonProperty("description")
    public String description;

    /**
     * Each of the three amounts is a separate Currency object; a missing key leaves that one null
     * without affecting the others.
     */
    @JsonProperty("value")
    public Currency value;

    @JsonProperty("lost_value")
    public Currency lostValue;

    @JsonProperty("leftover_value")
    public Currency leftoverValue;

    /**
     * Three-state Boolean: a missing "auto_apply" gives null, which equals treats as different
     * from false.
     */
    @JsonProperty("auto_apply")
    public Boolean autoApply;

    /**
     * Calendar equality also depends on time zone, so one expiry instant in two zones makes two
     * coupons unequal.
     */
    @JsonProperty("valid_until")
    public Calendar validUntil;

    @Override
    public boolean equals(Object other) {
        if (other == null || !getClass().equals(other.getClass())) return false;
        Coupon o = (Coupon) other;
        // Every field is compared: two coupons with equal ids but different leftover values are
        // unequal.
        return Objects.equals(id, o.id) &&
                Objects.equals(code, o.code) &&
                Objects.equals(label, o.label) &&
                Objects.equals(description, o.description) &&
                Objects.equals(value, o.value) &&
                Objects.equals(lostValue, o.lostValue) &&
                Objects.equals(leftoverValue, o.leftoverValue) &&
                Objects.equals(autoApply, o.autoApply) &&
                Objects.equals(validUntil, o.validUntil);
    }

    /**
     * @return the model read from the JSON string, or null if the string is null or unreadable
     */
    public static Coupon fromJSON(String json) {
        if (json == null) return null;
        try {
            // Catches only IOException; other exceptions reach the caller.
            return getObjectMapper().readValue(json, Coupon.class);
        } catch (IOException e) {
            return null;
        }
    }

    public static final Parcelable.Creator<Coupon> CREATOR = new Parcelable.Creator<Coupon>() {
        @Override
        public Coupon createFromParcel(Parcel in) {
            // The parcel must contain the coupon as one JSON string.
            return fromJSON(in.readString());
        }

        @Override
        public Coupon[] newArray(int size) {
            return new Coupon[size];
        }
    };
}

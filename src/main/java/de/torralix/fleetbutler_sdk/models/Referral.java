/*
 * Carries a referral campaign's value as a Currency and the text offered for sharing, both filled
 * from backend JSON by fromJSON. equals calls Objects.equals on both fields, so the Currency's own
 * equals decides whether two values match. A Parcel restores a Referral by reading one JSON string
 * and parsing it the same way.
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
 * A Referral as the backend sends it; unknown JSON keys are skipped.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Referral extends BaseModel {

    /**
     * The nested Currency is parsed by the same mapper; if it can't be mapped, the whole Referral
     * read fails and fromJSON returns null.
     */
    @JsonProperty("campaign_value")
    public Currency campaignValue;

    @JsonProperty("sharing_text")
    public String sharingText;

    @Override
    public boolean equals(Object other) {
        if (other == null || !getClass().equals(other.getClass())) return false;
        Referral o = (Referral) other;
        return Objects.equals(campaignValue, o.campaignValue) &&
                Objects.equals(sharingText, o.sharingText);
    }

    /**
     * @return the model read from the JSON string, or null if the string is null or unreadable
     */
    public static Referral fromJSON(String json) {
        if (json == null) return null;
        try {
            return getObjectMapper().readValue(json, Referral.class);
        } catch (IOException e) {
            return null;
        }
    }

    public static final Parcelable.Creator<Referral> CREATOR = new Parcelable.Creator<Referral>() {
        @Override
        public Referral createFromParcel(Parcel in) {
            return fromJSON(in.readString());
        }

        @Override
        public Referral[] newArray(int size) {
            // Returns an array of nulls, for example size 2 gives two empty slots for the Parcel
            // machinery to fill.
            return new Referral[size];
        }
    };
}

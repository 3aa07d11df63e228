/*
 * Carries an application secret, a user id and an integer reservation id decoded from JSON.
 * fromJSON is the single parse path, and CREATOR reads one string from the parcel and feeds it to
 * fromJSON. An unreadable parcel string therefore yields null rather than an exception.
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
 * A LanderelData as the backend sends it; unknown JSON keys are skipped.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class LanderelData extends BaseModel {

    @JsonProperty("application_secret")
    public String applicationSecret;

    @JsonProperty("user_id")
    public String userId;

    /**
     * This is a boxed Integer, so an absent reservation_id stays null instead of becoming 0.
     */
    @JsonProperty("reservation_id")
    public Integer reservationId;

    @Override
    public boolean equals(Object other) {
        if (other == null || !getClass().equals(other.getClass())) return false;
        LanderelData o = (LanderelData) other;
        // All three fields must match, and nulls count as equal. Integer comparison is by value,
        // so reservation ids 7 and 7 from separate parses are equal.
        return Objects.equals(applicationSecret, o.applicationSecret) &&
                Objects.equals(userId, o.userId) &&
                Objects.equals(reservationId, o.reservationId);
    }

    /**
     * @return the model read from the JSON string, or null if the string is null or unreadable
     */
    public static LanderelData fromJSON(String json) {
        if (json == null) return null;
        try {
            return getObjectMapper().readValue(json, LanderelData.class);
        } catch (IOException e) {
            return null;
        }
    }

    public static final Parcelable.Creator<LanderelData> CREATOR = new Parcelable.Creator<LanderelData>() {
        @Override
        public LanderelData createFromParcel(Parcel in) {
            return fromJSON(in.readString());
        }

        @Override
        public LanderelData[] newArray(int size) {
            return new LanderelData[size];
        }
    };
}

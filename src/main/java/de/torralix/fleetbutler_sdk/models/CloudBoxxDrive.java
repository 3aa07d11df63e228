/*
 * Holds a CloudBoxxDrive record from backend JSON: a from/until time window and three string
 * values, token, session_key and uuid. fromJSON builds it in one readValue call, and CREATOR
 * restores an instance from a Parcel by reading one JSON string. equals requires all five fields
 * to match, and CloudBoxxData uses it when comparing wrappers.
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
 * A CloudBoxxDrive as the backend sends it; unknown JSON keys are skipped.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CloudBoxxDrive extends BaseModel {

    /**
     * Calendar.equals also compares time zone and calendar settings, so the same instant in two
     * zones counts as different.
     */
    @JsonProperty("from")
    public Calendar from;

    @JsonProperty("until")
    public Calendar until;

    /**
     * Kept exactly as received; nothing here validates or transforms the string.
     */
    @JsonProperty("token")
    public String token;

    @JsonProperty("session_key")
    public String sessionKey;

    /**
     * Stored as a String, not java.util.UUID, so equals compares text, and letter case matters.
     */
    @JsonProperty("uuid")
    public String uuid;

    @Override
    public boolean equals(Object other) {
        if (other == null || !getClass().equals(other.getClass())) return false;
        CloudBoxxDrive o = (CloudBoxxDrive) other;
        // A drive with the same window but a different token or session key is unequal.
        return Objects.equals(from, o.from) &&
                Objects.equals(until, o.until) &&
                Objects.equals(token, o.token) &&
                Objects.equals(sessionKey, o.sessionKey) &&
                Objects.equals(uuid, o.uuid);
    }

    /**
     * @return the model read from the JSON string, or null if the string is null or unreadable
     */
    public static CloudBoxxDrive fromJSON(String json) {
        if (json == null) return null;
        try {
            // IOException gives null; other exceptions are not caught.
            return getObjectMapper().readValue(json, CloudBoxxDrive.class);
        } catch (IOException e) {
            return null;
        }
    }

    public static final Parcelable.Creator<CloudBoxxDrive> CREATOR = new Parcelable.Creator<CloudBoxxDrive>() {
        @Override
        public CloudBoxxDrive createFromParcel(Parcel in) {
            // The parcel must carry the drive as one JSON string.
            return fromJSON(in.readString());
        }

        @Override
        public CloudBoxxDrive[] newArray(int size) {
            return new CloudBoxxDrive[size];
        }
    };
}

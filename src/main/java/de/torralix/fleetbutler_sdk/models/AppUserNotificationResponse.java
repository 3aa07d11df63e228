/*
 * Wraps the backend's list of notifications and parses each entry with the same mapper. It is
 * rebuilt from a Parcel by parsing a JSON string again.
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
 * A AppUserNotificationResponse as the backend sends it; unknown JSON keys are skipped.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AppUserNotificationResponse extends BaseModel {

    @JsonProperty("notifications")
    public List<AppUserNotification> notifications;

    @Override
    public boolean equals(Object other) {
        if (other == null || !getClass().equals(other.getClass())) return false;
        AppUserNotificationResponse o = (AppUserNotificationResponse) other;
        // List.equals compares element by element in order, so [a, b] and [b, a] differ even when
        // they hold the same notifications.
        return Objects.equals(notifications, o.notifications);
    }

    /**
     * @return the model read from the JSON string, or null if the string is null or unreadable
     */
    public static AppUserNotificationResponse fromJSON(String json) {
        if (json == null) return null;
        try {
            // Any IOException from Jackson, including malformed JSON or one bad list entry, makes
            // the whole result null.
            return getObjectMapper().readValue(json, AppUserNotificationResponse.class);
        } catch (IOException e) {
            return null;
        }
    }

    public static final Parcelable.Creator<AppUserNotificationResponse> CREATOR = new Parcelable.Creator<AppUserNotificationResponse>() {
        @Override
        public AppUserNotificationResponse createFromParcel(Parcel in) {
            // Expects the parcel to carry the model as a single JSON string; null or unreadable
            // text gives null.
            return fromJSON(in.readString());
        }

        @Override
        public AppUserNotificationResponse[] newArray(int size) {
            return new AppUserNotificationResponse[size];
        }
    };
}

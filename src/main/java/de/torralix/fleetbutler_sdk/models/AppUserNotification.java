/*
 * Holds one notification record parsed from backend JSON by BaseModel's shared mapper, and
 * rebuilds it from a Parcel by parsing a JSON string again. The nested BookingAction and the name
 * enum are filled by the same mapper, so any failure while reading them makes the whole parse
 * return null.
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
 * A AppUserNotification as the backend sends it; unknown JSON keys are skipped.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AppUserNotification extends BaseModel {

    @JsonProperty("id")
    public Integer id;

    @JsonProperty("name")
    public EnumAppUserNotificationName name;

    @JsonProperty("title")
    public String title;

    @JsonProperty("message")
    public String message;

    @JsonProperty("url")
    public String url;

    @JsonProperty("unread")
    public Boolean unread;

    @JsonProperty("booking_action")
    public BookingAction bookingAction;

    @JsonProperty("team_id")
    public Integer teamId;

    @JsonProperty("car_id")
    public Integer carId;

    @Override
    public boolean equals(Object other) {
        // Every field is compared with Objects.equals, so two nulls match and bookingAction is
        // compared through BookingAction.equals. Because the classes must match exactly, a
        // subclass instance never equals this class.
        if (other == null || !getClass().equals(other.getClass())) return false;
        AppUserNotification o = (AppUserNotification) other;
        return Objects.equals(id, o.id) &&
                Objects.equals(name, o.name) &&
                Objects.equals(title, o.title) &&
                Objects.equals(message, o.message) &&
                Objects.equals(url, o.url) &&
                Objects.equals(unread, o.unread) &&
                Objects.equals(bookingAction, o.bookingAction) &&
                Objects.equals(teamId, o.teamId) &&
                Objects.equals(carId, o.carId);
    }

    /**
     * @return the model read from the JSON string, or null if the string is null or unreadable
     */
    public static AppUserNotification fromJSON(String json) {
        if (json == null) return null;
        try {
            // Jackson's read errors, malformed JSON included, are IOExceptions, so they are turned
            // into null; callers must null-check the result.
            return getObjectMapper().readValue(json, AppUserNotification.class);
        } catch (IOException e) {
            return null;
        }
    }

    public static final Parcelable.Creator<AppUserNotification> CREATOR = new Parcelable.Creator<AppUserNotification>() {
        @Override
        public AppUserNotification createFromParcel(Parcel in) {
            // The parcel must hold the model as one JSON string at its current read position; a
            // null string or unreadable JSON yields null rather than an exception.
            return fromJSON(in.readString());
        }

        @Override
        public AppUserNotification[] newArray(int size) {
            return new AppUserNotification[size];
        }
    };
}

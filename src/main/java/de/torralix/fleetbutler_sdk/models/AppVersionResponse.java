/*
 * Carries the backend's answer to a version check: a recommended update action and an update URL.
 * It is parsed by BaseModel's shared mapper and rebuilt from a Parcel through the same JSON path.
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
 * A AppVersionResponse as the backend sends it; unknown JSON keys are skipped.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AppVersionResponse extends BaseModel {

    @JsonProperty("recommended_action")
    public EnumAppUpdateAction recommendedAction;

    @JsonProperty("app_update_url")
    public String appUpdateUrl;

    @Override
    public boolean equals(Object other) {
        if (other == null || !getClass().equals(other.getClass())) return false;
        AppVersionResponse o = (AppVersionResponse) other;
        // The enum is compared with equals, which for enums means the same constant; null matches
        // only null.
        return Objects.equals(recommendedAction, o.recommendedAction) &&
                Objects.equals(appUpdateUrl, o.appUpdateUrl);
    }

    /**
     * @return the model read from the JSON string, or null if the string is null or unreadable
     */
    public static AppVersionResponse fromJSON(String json) {
        if (json == null) return null;
        try {
            // A read failure of any kind surfaces as IOException and becomes null, so a missing
            // result and a bad payload look the same to callers.
            return getObjectMapper().readValue(json, AppVersionResponse.class);
        } catch (IOException e) {
            return null;
        }
    }

    public static final Parcelable.Creator<AppVersionResponse> CREATOR = new Parcelable.Creator<AppVersionResponse>() {
        @Override
        public AppVersionResponse createFromParcel(Parcel in) {
            // Reads the one JSON string the parcel holds at its read position and parses it; null
            // text gives null.
            return fromJSON(in.readString());
        }

        @Override
        public AppVersionResponse[] newArray(int size) {
            return new AppVersionResponse[size];
        }
    };
}

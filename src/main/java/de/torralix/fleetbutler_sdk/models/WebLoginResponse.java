/*
 * Holds the URL the backend returns for a web login, kept as a plain string and not parsed or
 * checked. fromJSON reads it from backend JSON, and the Parcel creator restores it from a single
 * JSON string.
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
 * A WebLoginResponse as the backend sends it; unknown JSON keys are skipped.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class WebLoginResponse extends BaseModel {

    /**
     * Absent from the JSON means null; no default URL is filled in.
     */
    @JsonProperty("web_login_url")
    public String webLoginUrl;

    @Override
    public boolean equals(Object other) {
        if (other == null || !getClass().equals(other.getClass())) return false;
        WebLoginResponse o = (WebLoginResponse) other;
        // A plain string comparison, so URLs that differ only in case or in a trailing slash are
        // unequal.
        return Objects.equals(webLoginUrl, o.webLoginUrl);
    }

    /**
     * @return the model read from the JSON string, or null if the string is null or unreadable
     */
    public static WebLoginResponse fromJSON(String json) {
        if (json == null) return null;
        try {
            // A JSON body without web_login_url still gives an instance, with the field null.
            return getObjectMapper().readValue(json, WebLoginResponse.class);
        } catch (IOException e) {
            return null;
        }
    }

    public static final Parcelable.Creator<WebLoginResponse> CREATOR = new Parcelable.Creator<WebLoginResponse>() {
        @Override
        public WebLoginResponse createFromParcel(Parcel in) {
            return fromJSON(in.readString());
        }

        @Override
        public WebLoginResponse[] newArray(int size) {
            return new WebLoginResponse[size];
        }
    };
}

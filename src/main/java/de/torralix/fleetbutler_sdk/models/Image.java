/*
 * Holds three image URLs read from JSON. fromJSON parses with the mapper from getObjectMapper().
 * CREATOR restores an instance from a parcel by reading one string and parsing it the same way.
 * equals compares all three URLs.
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
 * A Image as the backend sends it; unknown JSON keys are skipped.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Image extends BaseModel {

    @JsonProperty("url")
    public String url;

    @JsonProperty("thumb_url")
    public String thumbUrl;

    @JsonProperty("medium_url")
    public String mediumUrl;

    @Override
    public boolean equals(Object other) {
        // getClass() is used rather than instanceof, so a subclass never equals an Image, even
        // with the same URLs.
        if (other == null || !getClass().equals(other.getClass())) return false;
        Image o = (Image) other;
        // Objects.equals treats two null URLs as equal, so a model with a missing thumb_url still
        // matches another one missing it.
        return Objects.equals(url, o.url) &&
                Objects.equals(thumbUrl, o.thumbUrl) &&
                Objects.equals(mediumUrl, o.mediumUrl);
    }

    /**
     * @return the model read from the JSON string, or null if the string is null or unreadable
     */
    public static Image fromJSON(String json) {
        if (json == null) return null;
        try {
            return getObjectMapper().readValue(json, Image.class);
        } catch (IOException e) {
            return null;
        }
    }

    public static final Parcelable.Creator<Image> CREATOR = new Parcelable.Creator<Image>() {
        @Override
        public Image createFromParcel(Parcel in) {
            return fromJSON(in.readString());
        }

        @Override
        public Image[] newArray(int size) {
            return new Image[size];
        }
    };
}

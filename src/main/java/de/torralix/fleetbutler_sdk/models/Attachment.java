/*
 * Holds one attachment: an id, title, URL and kind enum, as parsed from backend JSON by
 * BaseModel's shared mapper. A Parcel restores it by parsing a JSON string.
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
 * A Attachment as the backend sends it; unknown JSON keys are skipped.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Attachment extends BaseModel {

    @JsonProperty("id")
    public Integer id;

    @JsonProperty("title")
    public String title;

    @JsonProperty("url")
    public String url;

    @JsonProperty("kind")
    public EnumAttachmentKind kind;

    @Override
    public boolean equals(Object other) {
        if (other == null || !getClass().equals(other.getClass())) return false;
        Attachment o = (Attachment) other;
        // All four fields are compared with Objects.equals, so two nulls match. The exact-class
        // check keeps subclass instances from being equal to this class.
        return Objects.equals(id, o.id) &&
                Objects.equals(title, o.title) &&
                Objects.equals(url, o.url) &&
                Objects.equals(kind, o.kind);
    }

    /**
     * @return the model read from the JSON string, or null if the string is null or unreadable
     */
    public static Attachment fromJSON(String json) {
        if (json == null) return null;
        try {
            // Any IOException from Jackson, malformed input included, is turned into null.
            return getObjectMapper().readValue(json, Attachment.class);
        } catch (IOException e) {
            return null;
        }
    }

    public static final Parcelable.Creator<Attachment> CREATOR = new Parcelable.Creator<Attachment>() {
        @Override
        public Attachment createFromParcel(Parcel in) {
            // Expects one JSON string at the parcel's read position; a null string or bad JSON
            // yields null.
            return fromJSON(in.readString());
        }

        @Override
        public Attachment[] newArray(int size) {
            return new Attachment[size];
        }
    };
}

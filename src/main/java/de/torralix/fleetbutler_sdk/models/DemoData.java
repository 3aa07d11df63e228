/*
 * Carries the demoUrl and pin strings read from the demo_url and pin JSON keys. Instances are
 * built through fromJSON, or through CREATOR, which reads one string from a Parcel and parses it
 * the same way; equals compares both strings.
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
 * A DemoData as the backend sends it; unknown JSON keys are skipped.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DemoData extends BaseModel {

    /**
     * The Java name differs from the wire key, and only this annotation keeps demo_url mapped:
     * renaming the field does not affect parsing, but changing the annotation text does.
     */
    @JsonProperty("demo_url")
    public String demoUrl;

    @JsonProperty("pin")
    public String pin;

    @Override
    public boolean equals(Object other) {
        if (other == null || !getClass().equals(other.getClass())) return false;
        DemoData o = (DemoData) other;
        // Exact string comparison, so a pin of "0123" does not equal "123", and null matches only
        // null.
        return Objects.equals(demoUrl, o.demoUrl) &&
                Objects.equals(pin, o.pin);
    }

    /**
     * @return the model read from the JSON string, or null if the string is null or unreadable
     */
    public static DemoData fromJSON(String json) {
        if (json == null) return null;
        try {
            return getObjectMapper().readValue(json, DemoData.class);
        } catch (IOException e) {
            return null;
        }
    }

    public static final Parcelable.Creator<DemoData> CREATOR = new Parcelable.Creator<DemoData>() {
        @Override
        public DemoData createFromParcel(Parcel in) {
            return fromJSON(in.readString());
        }

        @Override
        public DemoData[] newArray(int size) {
            return new DemoData[size];
        }
    };
}

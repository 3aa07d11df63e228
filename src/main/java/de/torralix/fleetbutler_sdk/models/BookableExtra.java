/*
 * Describes one extra that can be added to a booking: id, name, description, a Currency tariff and
 * a preselected flag, parsed from backend JSON by BaseModel's shared mapper. A Parcel restores it
 * by parsing a JSON string.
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
 * A BookableExtra as the backend sends it; unknown JSON keys are skipped.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class BookableExtra extends BaseModel {

    @JsonProperty("id")
    public Integer id;

    @JsonProperty("name")
    public String name;

    @JsonProperty("description")
    public String description;

    @JsonProperty("tariff")
    public Currency tariff;

    @JsonProperty("preselected")
    public Boolean preselected;

    @Override
    public boolean equals(Object other) {
        if (other == null || !getClass().equals(other.getClass())) return false;
        BookableExtra o = (BookableExtra) other;
        // tariff is compared through Currency.equals. preselected is a Boolean, so null and false
        // are not equal.
        return Objects.equals(id, o.id) &&
                Objects.equals(name, o.name) &&
                Objects.equals(description, o.description) &&
                Objects.equals(tariff, o.tariff) &&
                Objects.equals(preselected, o.preselected);
    }

    /**
     * @return the model read from the JSON string, or null if the string is null or unreadable
     */
    public static BookableExtra fromJSON(String json) {
        if (json == null) return null;
        try {
            // Malformed JSON or a tariff that cannot be read throws an IOException, which is
            // returned as null.
            return getObjectMapper().readValue(json, BookableExtra.class);
        } catch (IOException e) {
            return null;
        }
    }

    public static final Parcelable.Creator<BookableExtra> CREATOR = new Parcelable.Creator<BookableExtra>() {
        @Override
        public BookableExtra createFromParcel(Parcel in) {
            // Expects one JSON string at the parcel's read position; null or unreadable text gives
            // null.
            return fromJSON(in.readString());
        }

        @Override
        public BookableExtra[] newArray(int size) {
            return new BookableExtra[size];
        }
    };
}

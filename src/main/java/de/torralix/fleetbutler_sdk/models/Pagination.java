/*
 * Holds the current and next page numbers of a paged JSON response, and is nested in
 * PayinSourceResponse. fromJSON parses with the mapper from getObjectMapper() and returns null for
 * null or unreadable input. CREATOR reads one parcel string into fromJSON.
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
 * A Pagination as the backend sends it; unknown JSON keys are skipped.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Pagination extends BaseModel {

    @JsonProperty("current_page")
    public Integer currentPage;

    /**
     * A missing value is kept as null rather than 0, so this field alone tells an absent next page
     * from page 0.
     */
    @JsonProperty("next_page")
    public Integer nextPage;

    @Override
    public boolean equals(Object other) {
        if (other == null || !getClass().equals(other.getClass())) return false;
        Pagination o = (Pagination) other;
        // Integer values compare by value, so pages 2 and 3 equal pages 2 and 3 from another
        // parse.
        return Objects.equals(currentPage, o.currentPage) &&
                Objects.equals(nextPage, o.nextPage);
    }

    /**
     * @return the model read from the JSON string, or null if the string is null or unreadable
     */
    public static Pagination fromJSON(String json) {
        if (json == null) return null;
        try {
            return getObjectMapper().readValue(json, Pagination.class);
        } catch (IOException e) {
            return null;
        }
    }

    public static final Parcelable.Creator<Pagination> CREATOR = new Parcelable.Creator<Pagination>() {
        @Override
        public Pagination createFromParcel(Parcel in) {
            return fromJSON(in.readString());
        }

        @Override
        public Pagination[] newArray(int size) {
            return new Pagination[size];
        }
    };
}

/*
 * Wraps a list of PayinSource objects and a Pagination block from one JSON response. fromJSON
 * parses the whole tree in one readValue call, so one bad nested value makes the entire response
 * null. CREATOR reads a single parcel string and parses it the same way.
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
 * A PayinSourceResponse as the backend sends it; unknown JSON keys are skipped.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PayinSourceResponse extends BaseModel {

    /**
     * Null when the key is missing, which is distinct from an empty list. equals treats null and
     * empty as unequal.
     */
    @JsonProperty("payin_sources")
    public List<PayinSource> payinSources;

    @JsonProperty("pagination")
    public Pagination pagination;

    @Override
    public boolean equals(Object other) {
        if (other == null || !getClass().equals(other.getClass())) return false;
        PayinSourceResponse o = (PayinSourceResponse) other;
        // List.equals compares in order using PayinSource.equals, and Pagination.equals compares
        // the page numbers.
        return Objects.equals(payinSources, o.payinSources) &&
                Objects.equals(pagination, o.pagination);
    }

    /**
     * @return the model read from the JSON string, or null if the string is null or unreadable
     */
    public static PayinSourceResponse fromJSON(String json) {
        if (json == null) return null;
        try {
            return getObjectMapper().readValue(json, PayinSourceResponse.class);
        } catch (IOException e) {
            return null;
        }
    }

    public static final Parcelable.Creator<PayinSourceResponse> CREATOR = new Parcelable.Creator<PayinSourceResponse>() {
        @Override
        public PayinSourceResponse createFromParcel(Parcel in) {
            return fromJSON(in.readString());
        }

        @Override
        public PayinSourceResponse[] newArray(int size) {
            return new PayinSourceResponse[size];
        }
    };
}

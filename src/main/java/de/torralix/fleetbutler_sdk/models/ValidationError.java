/*
 * Describes a failed request as the backend reports it: a reason enum, a message, per-attribute
 * AttributeError entries, a resolve href and possibly a suggested Team. fromJSON parses it like
 * any other model, so a caller reading an error body gets null when the body doesn't map. equals
 * compares all five fields.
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
 * A ValidationError as the backend sends it; unknown JSON keys are skipped.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ValidationError extends BaseModel {

    /**
     * A reason that matches no EnumErrorReason constant fails the read by default, so the whole
     * error becomes null.
     */
    @JsonProperty("reason")
    public EnumErrorReason reason;

    @JsonProperty("error_message")
    public String errorMessage;

    /**
     * null when absent and empty when the JSON sends []; equals compares the list element by
     * element, in order.
     */
    @JsonProperty("errors")
    public List<AttributeError> errors;

    @JsonProperty("resolve_href")
    public String resolveHref;

    /**
     * Parsed as a full Team, so any failure in that nested tree makes the whole ValidationError
     * null.
     */
    @JsonProperty("suggested_team")
    public Team suggestedTeam;

    @Override
    public boolean equals(Object other) {
        if (other == null || !getClass().equals(other.getClass())) return false;
        ValidationError o = (ValidationError) other;
        // Two errors with the same reason but different messages or attribute lists are unequal.
        return Objects.equals(reason, o.reason) &&
                Objects.equals(errorMessage, o.errorMessage) &&
                Objects.equals(errors, o.errors) &&
                Objects.equals(resolveHref, o.resolveHref) &&
                Objects.equals(suggestedTeam, o.suggestedTeam);
    }

    /**
     * @return the model read from the JSON string, or null if the string is null or unreadable
     */
    public static ValidationError fromJSON(String json) {
        if (json == null) return null;
        try {
            return getObjectMapper().readValue(json, ValidationError.class);
        } catch (IOException e) {
            return null;
        }
    }

    public static final Parcelable.Creator<ValidationError> CREATOR = new Parcelable.Creator<ValidationError>() {
        @Override
        public ValidationError createFromParcel(Parcel in) {
            return fromJSON(in.readString());
        }

        @Override
        public ValidationError[] newArray(int size) {
            return new ValidationError[size];
        }
    };
}

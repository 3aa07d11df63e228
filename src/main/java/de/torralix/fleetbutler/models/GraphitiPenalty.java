/*
 * A Jackson model of a fee: a reason enum, two texts, a Currency amount and a nested Payload of
 * timing limits. One fromJSON call binds the whole tree, including Payload, and restoring from a
 * parcel uses it too. Equality compares all five fields, with Payload compared by its own equals.
 */
package de.torralix.fleetbutler.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.torralix.fleetbutler_sdk.models.Currency;
import de.torralix.fleetbutler_sdk.models.EnumPenaltyReason;
import de.torralix.fleetbutler_sdk.special_models.BaseModel;

import java.io.IOException;

/**
 * A fee the team charges, e.g. for a late return or a cancellation.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class GraphitiPenalty extends BaseModel {

    /**
     * Bound by Jackson into EnumPenaltyReason. A missing key leaves null.
     */
    @JsonProperty("reason")
    public EnumPenaltyReason reason;

    @JsonProperty("title")
    public String title;

    @JsonProperty("description")
    public String description;

    /**
     * The amount as the SDK's Currency model. Equality goes through Currency.equals.
     */
    @JsonProperty("value")
    public Currency value;

    /**
     * Null when the JSON has no payload key.
     */
    @JsonProperty("payload")
    public Payload payload;

    public static final Parcelable.Creator<GraphitiPenalty> CREATOR = new Parcelable.Creator<GraphitiPenalty>() {
        @Override
        public GraphitiPenalty createFromParcel(Parcel source) {
            // The parcel holds the object as JSON; a null string yields a null element.
            String jsonString = source.readString();
            if (jsonString != null) {
                return fromJSON(jsonString);
            }
            return null;
        }

        @Override
        public GraphitiPenalty[] newArray(int size) {
            return new GraphitiPenalty[size];
        }
    };

    @Override
    public boolean equals(Object otherObject) {
        if (otherObject == null || !getClass().equals(otherObject.getClass())) {
            // The runtime classes must match exactly.
            return false;
        }
        GraphitiPenalty compareObject = (GraphitiPenalty) otherObject;
        // Enum constants are singletons, so equals on reason amounts to an identity check on the
        // constant.
        return (this.reason == null && compareObject.reason == null || this.reason != null && this.reason.equals(compareObject.reason)) &&
                (this.title == null && compareObject.title == null || this.title != null && this.title.equals(compareObject.title)) &&
                (this.description == null && compareObject.description == null || this.description != null && this.description.equals(compareObject.description)) &&
                (this.value == null && compareObject.value == null || this.value != null && this.value.equals(compareObject.value)) &&
                (this.payload == null && compareObject.payload == null || this.payload != null && this.payload.equals(compareObject.payload));
    }

    /**
     * Null input and any IOException both produce null.
     */
    public static GraphitiPenalty fromJSON(String jsonString) {
        if (jsonString == null) return null;
        try {
            // The nested Payload is bound by this same call and also skips unknown keys.
            return BaseModel.getObjectMapper().readValue(jsonString, GraphitiPenalty.class);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * When the fee applies, as ISO 8601 durations (e.g. "PT24H").
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Payload {
        /**
         * Kept as text and never parsed here, so "PT24H" and "PT1440M" compare unequal although
         * they describe the same length.
         */
        @JsonProperty("maximum_duration_to_start")
        public String maximumDurationToStart;

        @JsonProperty("minimum_delayed_duration")
        public String minimumDelayedDuration;

        @Override
        public boolean equals(Object otherObject) {
            if (otherObject == null || !getClass().equals(otherObject.getClass())) {
                return false;
            }
            Payload compareObject = (Payload) otherObject;
            // Null-safe String comparison of both duration fields.
            return (maximumDurationToStart == null ? compareObject.maximumDurationToStart == null : maximumDurationToStart.equals(compareObject.maximumDurationToStart))
                    && (minimumDelayedDuration == null ? compareObject.minimumDelayedDuration == null : minimumDelayedDuration.equals(compareObject.minimumDelayedDuration));
        }
    }
}

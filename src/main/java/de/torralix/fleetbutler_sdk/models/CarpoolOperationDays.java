/*
 * Holds the carpool's per-weekday flags as read from backend JSON, one nullable Boolean for each
 * day from Monday to Sunday. Instances come only from fromJSON, either called directly or through
 * CREATOR. CREATOR reads a single string from a Parcel and passes it to fromJSON, so a parcel for
 * this type must carry the whole model as one JSON string. equals compares all seven flags by
 * value.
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
 * A CarpoolOperationDays as the backend sends it; unknown JSON keys are skipped.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CarpoolOperationDays extends BaseModel {

    /**
     * Boxed Boolean, so each day has three states: true, false, or null when its key is absent or
     * null in the JSON; the other six days follow the same rule.
     */
    @JsonProperty("monday")
    public Boolean monday;

    @JsonProperty("tuesday")
    public Boolean tuesday;

    @JsonProperty("wednesday")
    public Boolean wednesday;

    @JsonProperty("thursday")
    public Boolean thursday;

    @JsonProperty("friday")
    public Boolean friday;

    @JsonProperty("saturday")
    public Boolean saturday;

    @JsonProperty("sunday")
    public Boolean sunday;

    @Override
    public boolean equals(Object other) {
        // Comparing getClass rather than using instanceof means a subclass instance never equals a
        // plain CarpoolOperationDays, even with identical flags.
        if (other == null || !getClass().equals(other.getClass())) return false;
        CarpoolOperationDays o = (CarpoolOperationDays) other;
        // Objects.equals counts two nulls as equal but null and false as different, so a day
        // missing in one copy and false in the other makes the two unequal.
        return Objects.equals(monday, o.monday) &&
                Objects.equals(tuesday, o.tuesday) &&
                Objects.equals(wednesday, o.wednesday) &&
                Objects.equals(thursday, o.thursday) &&
                Objects.equals(friday, o.friday) &&
                Objects.equals(saturday, o.saturday) &&
                Objects.equals(sunday, o.sunday);
    }

    /**
     * @return the model read from the JSON string, or null if the string is null or unreadable
     */
    public static CarpoolOperationDays fromJSON(String json) {
        if (json == null) return null;
        try {
            // Only IOException is caught, which covers Jackson's parse and type-mismatch errors;
            // any runtime exception raised during reading still reaches the caller.
            return getObjectMapper().readValue(json, CarpoolOperationDays.class);
        } catch (IOException e) {
            return null;
        }
    }

    public static final Parcelable.Creator<CarpoolOperationDays> CREATOR = new Parcelable.Creator<CarpoolOperationDays>() {
        @Override
        public CarpoolOperationDays createFromParcel(Parcel in) {
            // A null string read from the parcel yields null, because fromJSON checks for null
            // before parsing.
            return fromJSON(in.readString());
        }

        @Override
        public CarpoolOperationDays[] newArray(int size) {
            return new CarpoolOperationDays[size];
        }
    };
}

/*
 * Describes one payin source with an id, a label, an owner, a primary flag, an availability enum
 * and a text reason, decoded from JSON. Lists of it arrive inside PayinSourceResponse. fromJSON
 * parses through getObjectMapper() and returns null on failure, and CREATOR reads one parcel
 * string into fromJSON. equals compares all six fields.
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
 * A PayinSource as the backend sends it; unknown JSON keys are skipped.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PayinSource extends BaseModel {

    @JsonProperty("id")
    public Integer id;

    @JsonProperty("label")
    public String label;

    @JsonProperty("owner_name")
    public String ownerName;

    /**
     * Boolean, so it is null when the key is absent, and unboxing it into a boolean would throw.
     */
    @JsonProperty("primary")
    public Boolean primary;

    @JsonProperty("availability")
    public EnumPayinSourceAvailability availability;

    /**
     * equals compares this like every other field, so the same source with a changed reason text
     * is unequal.
     */
    @JsonProperty("reason_for_unavailability")
    public String reasonForUnavailability;

    @Override
    public boolean equals(Object other) {
        if (other == null || !getClass().equals(other.getClass())) return false;
        PayinSource o = (PayinSource) other;
        return Objects.equals(id, o.id) &&
                Objects.equals(label, o.label) &&
                Objects.equals(ownerName, o.ownerName) &&
                Objects.equals(primary, o.primary) &&
                Objects.equals(availability, o.availability) &&
                Objects.equals(reasonForUnavailability, o.reasonForUnavailability);
    }

    /**
     * @return the model read from the JSON string, or null if the string is null or unreadable
     */
    public static PayinSource fromJSON(String json) {
        if (json == null) return null;
        try {
            return getObjectMapper().readValue(json, PayinSource.class);
        } catch (IOException e) {
            // Any read failure is swallowed, and the caller sees only null.
            return null;
        }
    }

    public static final Parcelable.Creator<PayinSource> CREATOR = new Parcelable.Creator<PayinSource>() {
        @Override
        public PayinSource createFromParcel(Parcel in) {
            return fromJSON(in.readString());
        }

        @Override
        public PayinSource[] newArray(int size) {
            return new PayinSource[size];
        }
    };
}

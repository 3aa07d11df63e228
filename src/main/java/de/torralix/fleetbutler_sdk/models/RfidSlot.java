/*
 * Wraps a single enum kind, read from backend JSON by fromJSON or from a Parcel holding the same
 * JSON as a string. Two instances are equal exactly when their kinds are the same constant or both
 * null.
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
 * A RfidSlot as the backend sends it; unknown JSON keys are skipped.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class RfidSlot extends BaseModel {

    /**
     * A JSON value that matches no EnumRfidSlotKind constant fails the read by default, so
     * fromJSON returns null; an absent key leaves kind null.
     */
    @JsonProperty("kind")
    public EnumRfidSlotKind kind;

    @Override
    public boolean equals(Object other) {
        if (other == null || !getClass().equals(other.getClass())) return false;
        RfidSlot o = (RfidSlot) other;
        return Objects.equals(kind, o.kind);
    }

    /**
     * @return the model read from the JSON string, or null if the string is null or unreadable
     */
    public static RfidSlot fromJSON(String json) {
        if (json == null) return null;
        try {
            // Uses the shared mapper from BaseModel, so its settings decide how enums are handled
            // here.
            return getObjectMapper().readValue(json, RfidSlot.class);
        } catch (IOException e) {
            return null;
        }
    }

    public static final Parcelable.Creator<RfidSlot> CREATOR = new Parcelable.Creator<RfidSlot>() {
        @Override
        public RfidSlot createFromParcel(Parcel in) {
            return fromJSON(in.readString());
        }

        @Override
        public RfidSlot[] newArray(int size) {
            return new RfidSlot[size];
        }
    };
}

/*
 * One priced slot of a Tariff: a name, a title, a constraints string, per-unit and per-hour
 * Currency amounts and a count of included km. fromJSON reads it on its own, and the same
 * annotations apply when Tariff parses its tariff_slots list. equals compares all six fields.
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
 * A TariffSlot as the backend sends it; unknown JSON keys are skipped.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TariffSlot extends BaseModel {

    @JsonProperty("name")
    public String name;

    @JsonProperty("title")
    public String title;

    /**
     * Kept as the raw string from the JSON; this class does not interpret it.
     */
    @JsonProperty("constraints")
    public String constraints;

    @JsonProperty("to_pay_per_unit")
    public Currency toPayPerUnit;

    @JsonProperty("to_pay_per_hour")
    public Currency toPayPerHour;

    /**
     * Boxed, so a missing value is null, which equals treats as different from 0.
     */
    @JsonProperty("km_included")
    public Integer kmIncluded;

    @Override
    public boolean equals(Object other) {
        if (other == null || !getClass().equals(other.getClass())) return false;
        TariffSlot o = (TariffSlot) other;
        // Both Currency fields take part, so slots that differ only in hourly price are unequal.
        return Objects.equals(name, o.name) &&
                Objects.equals(title, o.title) &&
                Objects.equals(constraints, o.constraints) &&
                Objects.equals(toPayPerUnit, o.toPayPerUnit) &&
                Objects.equals(toPayPerHour, o.toPayPerHour) &&
                Objects.equals(kmIncluded, o.kmIncluded);
    }

    /**
     * @return the model read from the JSON string, or null if the string is null or unreadable
     */
    public static TariffSlot fromJSON(String json) {
        if (json == null) return null;
        try {
            // A Currency that fails to map fails the whole slot, so the result is null.
            return getObjectMapper().readValue(json, TariffSlot.class);
        } catch (IOException e) {
            return null;
        }
    }

    public static final Parcelable.Creator<TariffSlot> CREATOR = new Parcelable.Creator<TariffSlot>() {
        @Override
        public TariffSlot createFromParcel(Parcel in) {
            return fromJSON(in.readString());
        }

        @Override
        public TariffSlot[] newArray(int size) {
            return new TariffSlot[size];
        }
    };
}

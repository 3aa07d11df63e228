/*
 * Describes pricing as a base fee, a per-km amount, a minimal charge and a list of TariffSlot
 * entries, each amount a nested Currency. fromJSON builds the whole tree in one read. equals walks
 * it field by field and relies on Currency and TariffSlot equality. A Parcel carries the tariff as
 * one JSON string that createFromParcel parses.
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
 * A Tariff as the backend sends it; unknown JSON keys are skipped.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Tariff extends BaseModel {

    @JsonProperty("base_fee")
    public Currency baseFee;

    @JsonProperty("to_pay_per_km")
    public Currency toPayPerKm;

    @JsonProperty("minimal_charge_value")
    public Currency minimalChargeValue;

    /**
     * Slot order follows the JSON array and matters for equals.
     */
    @JsonProperty("tariff_slots")
    public List<TariffSlot> tariffSlots;

    @Override
    public boolean equals(Object other) {
        if (other == null || !getClass().equals(other.getClass())) return false;
        Tariff o = (Tariff) other;
        // Money fields are compared through Currency's equals, so two tariffs count as equal only
        // as far as that method says.
        return Objects.equals(baseFee, o.baseFee) &&
                Objects.equals(toPayPerKm, o.toPayPerKm) &&
                Objects.equals(minimalChargeValue, o.minimalChargeValue) &&
                Objects.equals(tariffSlots, o.tariffSlots);
    }

    /**
     * @return the model read from the JSON string, or null if the string is null or unreadable
     */
    public static Tariff fromJSON(String json) {
        if (json == null) return null;
        try {
            // If any TariffSlot or Currency fails to map, this read fails too, so fromJSON returns
            // null and never a partial tariff.
            return getObjectMapper().readValue(json, Tariff.class);
        } catch (IOException e) {
            return null;
        }
    }

    public static final Parcelable.Creator<Tariff> CREATOR = new Parcelable.Creator<Tariff>() {
        @Override
        public Tariff createFromParcel(Parcel in) {
            return fromJSON(in.readString());
        }

        @Override
        public Tariff[] newArray(int size) {
            return new Tariff[size];
        }
    };
}

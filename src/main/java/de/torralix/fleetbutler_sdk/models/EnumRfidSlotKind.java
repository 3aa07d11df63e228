/*
 * Converts five RFID slot kind strings to constants during JSON parsing and back through toString,
 * logging and returning null for anything unknown.
 */
package de.torralix.fleetbutler_sdk.models;

import com.fasterxml.jackson.annotation.JsonCreator;

import io.sentry.android.core.SentryLogcatAdapter;

/**
 * NO_CARD is a real value read from "no_card", unlike the null produced for missing or
 * unrecognised text.
 */
public enum EnumRfidSlotKind {
    NO_CARD("no_card"),
    FUEL_CARD("fuel_card"),
    PARK_CARD("park_card"),
    CHARGING_CARD("charging_card"),
    FUEL_CHARGING_CARD("fuel_charging_card");
    private final String value;

    EnumRfidSlotKind(String value) {
        this.value = value;
    }

    @JsonCreator
    protected static EnumRfidSlotKind fromStringValue(String key) {
        if (key == null) return null;
        switch (String.valueOf(key)) {
            case "no_card":
                return NO_CARD;
            case "fuel_card":
                return FUEL_CARD;
            case "park_card":
                return PARK_CARD;
            case "charging_card":
                return CHARGING_CARD;
            case "fuel_charging_card":
                // fuel_charging_card is its own string and constant, not a pairing of fuel_card
                // and charging_card.
                return FUEL_CHARGING_CARD;
            default:
                SentryLogcatAdapter.w(EnumRfidSlotKind.class.getSimpleName(), "Invalid enum value \"" + key + "\"");
                return null;
        }
    }

    /**
     * Get the value of the enum
     */
    @Override
    public String toString() {
        // For example, PARK_CARD prints park_card.
        return this.value == null ? "" : value;
    }
}

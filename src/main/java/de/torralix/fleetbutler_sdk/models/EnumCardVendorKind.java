/*
 * Converts the four card vendor kind strings in JSON to enum constants and back through
 * fromStringValue and toString, which share the same literals.
 */
package de.torralix.fleetbutler_sdk.models;

import com.fasterxml.jackson.annotation.JsonCreator;

import io.sentry.android.core.SentryLogcatAdapter;

public enum EnumCardVendorKind { 
    FUEL_CARD_VENDOR("fuel_card_vendor"),
    PARK_CARD_VENDOR("park_card_vendor"),
    CHARGING_CARD_VENDOR("charging_card_vendor"),
    FUEL_CHARGING_CARD_VENDOR("fuel_charging_card_vendor");

    private final String value;

    private EnumCardVendorKind(String value) {
        this.value = value;
    }

    /**
     * Needs an exact match of the whole string. "fuel_card_vendor" gives FUEL_CARD_VENDOR, while
     * "fuel_charging_card_vendor" is tested separately and gives FUEL_CHARGING_CARD_VENDOR; null
     * returns null silently.
     */
    @JsonCreator
    protected static EnumCardVendorKind fromStringValue(String value) {
        if (value == null) {
            return null;
        } else if (String.valueOf(value).equals("fuel_card_vendor")) {
            return FUEL_CARD_VENDOR;
        } else if (String.valueOf(value).equals("park_card_vendor")) {
            return PARK_CARD_VENDOR;
        } else if (String.valueOf(value).equals("charging_card_vendor")) {
            return CHARGING_CARD_VENDOR;
        } else if (String.valueOf(value).equals("fuel_charging_card_vendor")) {
            return FUEL_CHARGING_CARD_VENDOR;
        } else 
        SentryLogcatAdapter.w("EnumCardVendorKind", "Invalid enum value \"" + value + "\"");
        return null;
    }
    
    @Override
    public String toString() {
        return value == null ? "" : value;
    }
}

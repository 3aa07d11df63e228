/*
 * Maps fourteen return requirement kind strings, from fuel level and ignition to doors, position
 * and mileage, to constants while Jackson parses JSON, and returns the same strings through
 * toString. The switch in fromStringValue lists one case per constant, so the constant list and
 * the cases must be kept in step.
 */
package de.torralix.fleetbutler_sdk.models;

import com.fasterxml.jackson.annotation.JsonCreator;

import io.sentry.android.core.SentryLogcatAdapter;

/**
 * Requirement Type Identifier
 */
public enum EnumReturnRequirementKind {
    MIN_FUEL_LEVEL("min_fuel_level"),
    IGNITION("ignition"),
    CENTRAL_LOCK("central_lock"),
    IMMOBILIZER("immobilizer"),
    KEYFOB("keyfob"),
    /**
     * The two card slots are separate constants with digit suffixes, card_1 and card_2; "card1"
     * matches neither.
     */
    CARD_1("card_1"),
    CARD_2("card_2"),
    DOORS("doors"),
    POSITION("position"),
    MUST_BE_CHARGING("must_be_charging"),
    TOP_BOX("top_box"),
    SEAT_BOX("seat_box"),
    OPERATIONAL_AREA("operational_area"),
    MILEAGE("mileage");
    private final String value;

    EnumReturnRequirementKind(String value) {
        this.value = value;
    }

    @JsonCreator
    protected static EnumReturnRequirementKind fromStringValue(String key) {
        // A null kind returns null here without logging.
        if (key == null) return null;
        switch (String.valueOf(key)) {
            case "min_fuel_level":
                return MIN_FUEL_LEVEL;
            case "ignition":
                return IGNITION;
            case "central_lock":
                return CENTRAL_LOCK;
            case "immobilizer":
                return IMMOBILIZER;
            case "keyfob":
                return KEYFOB;
            case "card_1":
                return CARD_1;
            case "card_2":
                return CARD_2;
            case "doors":
                return DOORS;
            case "position":
                return POSITION;
            case "must_be_charging":
                return MUST_BE_CHARGING;
            case "top_box":
                return TOP_BOX;
            case "seat_box":
                return SEAT_BOX;
            case "operational_area":
                return OPERATIONAL_AREA;
            case "mileage":
                return MILEAGE;
            default:
                // Unknown kinds, such as "fuel_level", are logged with the raw text and returned
                // as null instead of failing the whole parse.
                SentryLogcatAdapter.w(EnumReturnRequirementKind.class.getSimpleName(), "Invalid enum value \"" + key + "\"");
                return null;
        }
    }

    /**
     * Get the value of the enum
     */
    @Override
    public String toString() {
        // Returns the wire text; for example, MUST_BE_CHARGING gives must_be_charging.
        return this.value == null ? "" : value;
    }
}

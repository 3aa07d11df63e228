/*
 * Translates the seventeen vehicle type strings used in JSON into enum constants and back. Jackson
 * calls fromStringValue with the raw string, and toString hands back the stored string, so
 * SMALL_FAMILY_CAR reads and writes as "small_family_car".
 */
package de.torralix.fleetbutler_sdk.models;

import com.fasterxml.jackson.annotation.JsonCreator;

import io.sentry.android.core.SentryLogcatAdapter;

public enum EnumCarType { 
    MINI_CAR("mini_car"),
    COMPACT_CAR("compact_car"),
    LIMOUSINE("limousine"),
    STATION_WAGON("station_wagon"),
    TRANSPORTER("transporter"),
    VAN("van"),
    SUV("suv"),
    CONVERTIBLE("convertible"),
    VINTAGE_CAR("vintage_car"),
    SPORTSCAR("sportscar"),
    RECREATIONAL_VEHICLE("recreational_vehicle"),
    OTHER("other"),
    DEMO_CAR("demo_car"),
    BIKE("bike"),
    KICK_SCOOTER("kick_scooter"),
    SCOOTER("scooter"),
    SMALL_FAMILY_CAR("small_family_car");

    /**
     * Wire string for the constant, fixed at construction. fromStringValue checks against the same
     * literals, so changing one here without changing the matching branch there breaks the round
     * trip.
     */
    private final String value;

    private EnumCarType(String value) {
        this.value = value;
    }

    /**
     * Checks the input against each literal in turn and returns the first match. A null input
     * returns null without logging.
     */
    @JsonCreator
    protected static EnumCarType fromStringValue(String value) {
        if (value == null) {
            return null;
        } else if (String.valueOf(value).equals("mini_car")) {
            return MINI_CAR;
        } else if (String.valueOf(value).equals("compact_car")) {
            return COMPACT_CAR;
        } else if (String.valueOf(value).equals("limousine")) {
            return LIMOUSINE;
        } else if (String.valueOf(value).equals("station_wagon")) {
            return STATION_WAGON;
        } else if (String.valueOf(value).equals("transporter")) {
            return TRANSPORTER;
        } else if (String.valueOf(value).equals("van")) {
            return VAN;
        } else if (String.valueOf(value).equals("suv")) {
            return SUV;
        } else if (String.valueOf(value).equals("convertible")) {
            return CONVERTIBLE;
        } else if (String.valueOf(value).equals("vintage_car")) {
            return VINTAGE_CAR;
        } else if (String.valueOf(value).equals("sportscar")) {
            return SPORTSCAR;
        } else if (String.valueOf(value).equals("recreational_vehicle")) {
            return RECREATIONAL_VEHICLE;
        } else if (String.valueOf(value).equals("other")) {
            return OTHER;
        } else if (String.valueOf(value).equals("demo_car")) {
            return DEMO_CAR;
        } else if (String.valueOf(value).equals("bike")) {
            return BIKE;
        } else if (String.valueOf(value).equals("kick_scooter")) {
            // "kick_scooter" and "scooter" are compared in full, so neither is mistaken for the
            // other despite the shared suffix.
            return KICK_SCOOTER;
        } else if (String.valueOf(value).equals("scooter")) {
            return SCOOTER;
        } else if (String.valueOf(value).equals("small_family_car")) {
            return SMALL_FAMILY_CAR;
        } else 
        SentryLogcatAdapter.w("EnumCarType", "Invalid enum value \"" + value + "\"");
        return null;
    }
    
    @Override
    public String toString() {
        // Returns the stored string, falling back to an empty string if it were null.
        return value == null ? "" : value;
    }
}

/*
 * Translates the parking area kinds circle and polygon between their lowercase JSON strings and
 * enum constants, logging and returning null for any other text.
 */
package de.torralix.fleetbutler_sdk.models;

import com.fasterxml.jackson.annotation.JsonCreator;

import io.sentry.android.core.SentryLogcatAdapter;

/**
 * Type of parking area.
 */
public enum EnumParkingAreaKind {
    CIRCLE("circle"),
    POLYGON("polygon");
    /**
     * Holds the exact text the switch below matches; a new constant needs both a value here and a
     * matching case there, or its own string would parse to null.
     */
    private final String value;

    EnumParkingAreaKind(String value) {
        this.value = value;
    }

    @JsonCreator
    protected static EnumParkingAreaKind fromStringValue(String key) {
        if (key == null) return null;
        switch (String.valueOf(key)) {
            case "circle":
                return CIRCLE;
            case "polygon":
                return POLYGON;
            default:
                SentryLogcatAdapter.w(EnumParkingAreaKind.class.getSimpleName(), "Invalid enum value \"" + key + "\"");
                return null;
        }
    }

    /**
     * Get the value of the enum
     */
    @Override
    public String toString() {
        return this.value == null ? "" : value;
    }
}

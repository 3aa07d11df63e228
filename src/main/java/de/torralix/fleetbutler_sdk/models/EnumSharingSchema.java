/*
 * Maps the sharing schemas station_based and free_floating between JSON strings and constants.
 * Unknown text is logged as a warning and read as null instead of stopping the parse.
 */
package de.torralix.fleetbutler_sdk.models;

import com.fasterxml.jackson.annotation.JsonCreator;

import io.sentry.android.core.SentryLogcatAdapter;

/**
 * Sharing schema.
 */
public enum EnumSharingSchema {
    STATION_BASED("station_based"),
    FREE_FLOATING("free_floating");
    private final String value;

    EnumSharingSchema(String value) {
        this.value = value;
    }

    @JsonCreator
    protected static EnumSharingSchema fromStringValue(String key) {
        // Matching is exact and case-sensitive, so "Station_Based" or "free-floating" are logged
        // below and return null.
        if (key == null) return null;
        switch (String.valueOf(key)) {
            case "station_based":
                return STATION_BASED;
            case "free_floating":
                return FREE_FLOATING;
            default:
                SentryLogcatAdapter.w(EnumSharingSchema.class.getSimpleName(), "Invalid enum value \"" + key + "\"");
                return null;
        }
    }

    /**
     * Get the value of the enum
     */
    @Override
    public String toString() {
        // Returns the wire text; for example, FREE_FLOATING gives free_floating.
        return this.value == null ? "" : value;
    }
}

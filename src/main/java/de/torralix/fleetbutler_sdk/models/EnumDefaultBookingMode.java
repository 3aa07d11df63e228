/*
 * Maps the two booking mode strings, "commercial" and "private", in JSON to enum constants and
 * back.
 */
package de.torralix.fleetbutler_sdk.models;

import com.fasterxml.jackson.annotation.JsonCreator;

import io.sentry.android.core.SentryLogcatAdapter;

public enum EnumDefaultBookingMode { 
    COMMERCIAL("commercial"),
    PRIVATE("private");

    private final String value;

    private EnumDefaultBookingMode(String value) {
        this.value = value;
    }

    /**
     * Exact lookup in which null returns null silently. Any other string is logged as a warning
     * and returns null rather than a default mode.
     */
    @JsonCreator
    protected static EnumDefaultBookingMode fromStringValue(String value) {
        if (value == null) {
            return null;
        } else if (String.valueOf(value).equals("commercial")) {
            return COMMERCIAL;
        } else if (String.valueOf(value).equals("private")) {
            return PRIVATE;
        } else 
        SentryLogcatAdapter.w("EnumDefaultBookingMode", "Invalid enum value \"" + value + "\"");
        return null;
    }
    
    @Override
    public String toString() {
        return value == null ? "" : value;
    }
}

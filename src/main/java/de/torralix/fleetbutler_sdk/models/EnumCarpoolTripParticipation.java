/*
 * Maps the four participation strings in JSON to enum constants for Jackson, and back to strings
 * through toString.
 */
package de.torralix.fleetbutler_sdk.models;

import com.fasterxml.jackson.annotation.JsonCreator;

import io.sentry.android.core.SentryLogcatAdapter;

public enum EnumCarpoolTripParticipation { 
    DRIVER("driver"),
    PASSENGER("passenger"),
    PENDING("pending"),
    CANCELLED("cancelled");

    private final String value;

    private EnumCarpoolTripParticipation(String value) {
        this.value = value;
    }

    /**
     * Compares the input with each literal in order and returns the first equal one. "cancelled"
     * here yields this enum's CANCELLED, independent of other enums that use the same string.
     */
    @JsonCreator
    protected static EnumCarpoolTripParticipation fromStringValue(String value) {
        if (value == null) {
            return null;
        } else if (String.valueOf(value).equals("driver")) {
            return DRIVER;
        } else if (String.valueOf(value).equals("passenger")) {
            return PASSENGER;
        } else if (String.valueOf(value).equals("pending")) {
            return PENDING;
        } else if (String.valueOf(value).equals("cancelled")) {
            return CANCELLED;
        } else 
        SentryLogcatAdapter.w("EnumCarpoolTripParticipation", "Invalid enum value \"" + value + "\"");
        return null;
    }
    
    @Override
    public String toString() {
        return value == null ? "" : value;
    }
}

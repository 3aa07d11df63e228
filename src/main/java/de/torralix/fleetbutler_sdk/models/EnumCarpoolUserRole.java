/*
 * Maps the seven carpool user role strings in JSON to enum constants and back. Jackson
 * deserializes through fromStringValue, and toString returns the stored string.
 */
package de.torralix.fleetbutler_sdk.models;

import com.fasterxml.jackson.annotation.JsonCreator;

import io.sentry.android.core.SentryLogcatAdapter;

public enum EnumCarpoolUserRole { 
    DRIVER("driver"),
    MEMBER("member"),
    PENDING("pending"),
    MEMBER_SINGLE_TRIP("member_single_trip"),
    PENDING_SINGLE_TRIP("pending_single_trip"),
    REJECTED("rejected"),
    GUEST("guest");

    private final String value;

    private EnumCarpoolUserRole(String value) {
        this.value = value;
    }

    /**
     * Each comparison uses the full string, so "member" and "member_single_trip", or "pending" and
     * "pending_single_trip", never match each other. Branch order therefore does not change the
     * result.
     */
    @JsonCreator
    protected static EnumCarpoolUserRole fromStringValue(String value) {
        if (value == null) {
            return null;
        } else if (String.valueOf(value).equals("driver")) {
            return DRIVER;
        } else if (String.valueOf(value).equals("member")) {
            return MEMBER;
        } else if (String.valueOf(value).equals("pending")) {
            return PENDING;
        } else if (String.valueOf(value).equals("member_single_trip")) {
            return MEMBER_SINGLE_TRIP;
        } else if (String.valueOf(value).equals("pending_single_trip")) {
            return PENDING_SINGLE_TRIP;
        } else if (String.valueOf(value).equals("rejected")) {
            return REJECTED;
        } else if (String.valueOf(value).equals("guest")) {
            return GUEST;
        } else 
        SentryLogcatAdapter.w("EnumCarpoolUserRole", "Invalid enum value \"" + value + "\"");
        return null;
    }
    
    @Override
    public String toString() {
        // Gives an empty string only if the stored value were null.
        return value == null ? "" : value;
    }
}

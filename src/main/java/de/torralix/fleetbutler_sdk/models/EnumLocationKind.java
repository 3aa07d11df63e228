/*
 * Ties the three location kinds to their JSON text, which the Jackson creator below reads and
 * toString writes back.
 */
package de.torralix.fleetbutler_sdk.models;

import com.fasterxml.jackson.annotation.JsonCreator;

import io.sentry.android.core.SentryLogcatAdapter;

public enum EnumLocationKind {

    LAST_KNOWN("last_known"),
    EXPECTED_PICKUP("expected_pickup"),
    RETURNED("returned");

    /**
     * The final wire text, set by the constructor.
     */
    private final String value;

    EnumLocationKind(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value == null ? "" : value;
    }

    /**
     * Exact comparisons only: "last_known" yields LAST_KNOWN, but "last-known" reaches the
     * warning.
     */
    @JsonCreator
    protected static EnumLocationKind fromStringValue(String labelValue) {
        if (labelValue == null)
            return null;

        if (String.valueOf(labelValue).equals("last_known"))
            return EnumLocationKind.LAST_KNOWN;
        if (String.valueOf(labelValue).equals("expected_pickup"))
            return EnumLocationKind.EXPECTED_PICKUP;
        if (String.valueOf(labelValue).equals("returned"))
            return EnumLocationKind.RETURNED;

        // Unrecognized text is logged under this enum's name and returned as null.
        SentryLogcatAdapter.w( "EnumLocationKind", "Invalid enum value \"" + labelValue + "\"");
        return null;
    }
}

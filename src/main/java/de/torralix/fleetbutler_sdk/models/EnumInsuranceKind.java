/*
 * Maps the five insurance kinds to their JSON text; Jackson reads that text through
 * fromStringValue, and toString gives it back.
 */
package de.torralix.fleetbutler_sdk.models;

import com.fasterxml.jackson.annotation.JsonCreator;

import io.sentry.android.core.SentryLogcatAdapter;

public enum EnumInsuranceKind {

    LIABILITY("liability"),
    PARTIALLY_COMPREHENSIVE("partially_comprehensive"),
    FULLY_COMPREHENSIVE("fully_comprehensive"),
    ROAD_SIDE_ASSISTANCE("road_side_assistance"),
    CUSTOM_PACKAGE("custom_package");

    private final String value;

    /**
     * Each constant stores the literal passed here, so toString never falls back to the empty
     * string for them.
     */
    EnumInsuranceKind(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value == null ? "" : value;
    }

    /**
     * Tries each known text with an exact equals check: "liability" yields LIABILITY, while
     * "Liability" does not match.
     */
    @JsonCreator
    protected static EnumInsuranceKind fromStringValue(String labelValue) {
        if (labelValue == null)
            return null;
        if (String.valueOf(labelValue).equals("liability"))
            return EnumInsuranceKind.LIABILITY;
        if (String.valueOf(labelValue).equals("partially_comprehensive"))
            return EnumInsuranceKind.PARTIALLY_COMPREHENSIVE;
        if (String.valueOf(labelValue).equals("fully_comprehensive"))
            return EnumInsuranceKind.FULLY_COMPREHENSIVE;
        if (String.valueOf(labelValue).equals("road_side_assistance"))
            return EnumInsuranceKind.ROAD_SIDE_ASSISTANCE;
        if (String.valueOf(labelValue).equals("custom_package"))
            return EnumInsuranceKind.CUSTOM_PACKAGE;
        // Unmatched text is logged as a warning and returned as null instead of throwing.
        SentryLogcatAdapter.w("EnumInsuranceKind", "Invalid enum value \"" + labelValue + "\"");
        return null;
    }
}

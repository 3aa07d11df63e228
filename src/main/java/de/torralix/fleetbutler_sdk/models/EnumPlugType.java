/*
 * Converts the plug type strings ccs, type_2, schuko and chademo to constants during JSON parsing,
 * and back in toString.
 */
package de.torralix.fleetbutler_sdk.models;

import com.fasterxml.jackson.annotation.JsonCreator;

import io.sentry.android.core.SentryLogcatAdapter;

/**
 * Plug type.
 */
public enum EnumPlugType {
    CCS("ccs"),
    /**
     * The wire text keeps the underscore, so "type_2" matches while "type2" or "Type 2" fall to
     * the default branch.
     */
    TYPE_2("type_2"),
    SCHUKO("schuko"),
    CHADEMO("chademo");
    private final String value;

    EnumPlugType(String value) {
        this.value = value;
    }

    @JsonCreator
    protected static EnumPlugType fromStringValue(String key) {
        if (key == null) return null;
        switch (String.valueOf(key)) {
            case "ccs":
                return CCS;
            case "type_2":
                return TYPE_2;
            case "schuko":
                return SCHUKO;
            case "chademo":
                return CHADEMO;
            default:
                SentryLogcatAdapter.w(EnumPlugType.class.getSimpleName(), "Invalid enum value \"" + key + "\"");
                return null;
        }
    }

    /**
     * Get the value of the enum
     */
    @Override
    public String toString() {
        // Every constant passes a non-null literal, so this yields the wire string; for example,
        // TYPE_2 gives type_2.
        return this.value == null ? "" : value;
    }
}

/*
 * Converts the strings on, off and unknown to constants during Jackson deserialization and returns
 * them again from toString.
 */
package de.torralix.fleetbutler_sdk.models;

import com.fasterxml.jackson.annotation.JsonCreator;

import io.sentry.android.core.SentryLogcatAdapter;

/**
 * On/off state.
 */
public enum EnumOnOffState {
    ON("on"),
    OFF("off"),
    UNKNOWN("unknown");
    private final String value;

    EnumOnOffState(String value) {
        this.value = value;
    }

    /**
     * Jackson calls this factory for each JSON string; a null key returns null before the switch,
     * so it is never logged.
     */
    @JsonCreator
    protected static EnumOnOffState fromStringValue(String key) {
        if (key == null) return null;
        switch (String.valueOf(key)) {
            case "on":
                return ON;
            case "off":
                return OFF;
            case "unknown":
                return UNKNOWN;
            default:
                // Matching is exact, so "ON" or "On" lands here, is logged under the tag
                // EnumOnOffState, and the field is left null.
                SentryLogcatAdapter.w(EnumOnOffState.class.getSimpleName(), "Invalid enum value \"" + key + "\"");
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

/*
 * Turns the JSON strings open, closed and unknown into constants and returns them as text again
 * through toString. UNKNOWN is a real constant reached only by the string "unknown", while any
 * other unmatched string gives null.
 */
package de.torralix.fleetbutler_sdk.models;

import com.fasterxml.jackson.annotation.JsonCreator;

import io.sentry.android.core.SentryLogcatAdapter;

/**
 * Open/closed state.
 */
public enum EnumOpenCloseState {
    OPEN("open"),
    CLOSED("closed"),
    UNKNOWN("unknown");
    private final String value;

    EnumOpenCloseState(String value) {
        this.value = value;
    }

    @JsonCreator
    protected static EnumOpenCloseState fromStringValue(String key) {
        if (key == null) return null;
        switch (String.valueOf(key)) {
            case "open":
                return OPEN;
            case "closed":
                return CLOSED;
            case "unknown":
                return UNKNOWN;
            default:
                // The warning goes through Sentry's Logcat adapter with the simple class name as
                // tag; no exception is thrown, so parsing continues.
                SentryLogcatAdapter.w(EnumOpenCloseState.class.getSimpleName(), "Invalid enum value \"" + key + "\"");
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

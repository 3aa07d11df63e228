/*
 * Converts four replay reason strings into constants when Jackson reads JSON and returns those
 * strings from toString; unrecognised reasons are logged and become null.
 */
package de.torralix.fleetbutler_sdk.models;

import com.fasterxml.jackson.annotation.JsonCreator;

import io.sentry.android.core.SentryLogcatAdapter;

/**
 * Reason for a replay.
 */
public enum EnumReplayReason {
    /**
     * The combined reason has its own string, not built from central_lock_changed, so
     * "central_lock_and_immobilizer_changed" must match as a whole.
     */
    CENTRAL_LOCK_AND_IMMOBILIZER_CHANGED("central_lock_and_immobilizer_changed"),
    GENERIC_UPDATE("generic_update"),
    CENTRAL_LOCK_CHANGED("central_lock_changed"),
    CLIENT_BOOKING_STARTED("client_booking_started");
    private final String value;

    EnumReplayReason(String value) {
        this.value = value;
    }

    @JsonCreator
    protected static EnumReplayReason fromStringValue(String key) {
        // Null input returns here directly, without reaching the switch or the warning.
        if (key == null) return null;
        switch (String.valueOf(key)) {
            case "central_lock_and_immobilizer_changed":
                return CENTRAL_LOCK_AND_IMMOBILIZER_CHANGED;
            case "generic_update":
                return GENERIC_UPDATE;
            case "central_lock_changed":
                return CENTRAL_LOCK_CHANGED;
            case "client_booking_started":
                return CLIENT_BOOKING_STARTED;
            default:
                SentryLogcatAdapter.w(EnumReplayReason.class.getSimpleName(), "Invalid enum value \"" + key + "\"");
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

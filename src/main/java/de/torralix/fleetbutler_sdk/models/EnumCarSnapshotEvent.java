/*
 * Maps the four snapshot event strings used in JSON to enum constants and back. Jackson builds a
 * constant through fromStringValue, and toString returns the same lowercase string, so each
 * constant survives a round trip.
 */
package de.torralix.fleetbutler_sdk.models;

import com.fasterxml.jackson.annotation.JsonCreator;

import io.sentry.android.core.SentryLogcatAdapter;

public enum EnumCarSnapshotEvent { 
    BOOKING_STARTED("booking_started"),
    BOOKING_FINISHED("booking_finished"),
    SNAPSHOT("snapshot"),
    OTHER("other");

    private final String value;

    private EnumCarSnapshotEvent(String value) {
        this.value = value;
    }

    /**
     * Matching is exact and case-sensitive. "Snapshot" matches nothing, so it is logged as a
     * warning and yields null, as does a null input; callers get null instead of an exception.
     */
    @JsonCreator
    protected static EnumCarSnapshotEvent fromStringValue(String value) {
        if (value == null) {
            return null;
        } else if (String.valueOf(value).equals("booking_started")) {
            return BOOKING_STARTED;
        } else if (String.valueOf(value).equals("booking_finished")) {
            return BOOKING_FINISHED;
        } else if (String.valueOf(value).equals("snapshot")) {
            return SNAPSHOT;
        } else if (String.valueOf(value).equals("other")) {
            return OTHER;
        } else 
        SentryLogcatAdapter.w("EnumCarSnapshotEvent", "Invalid enum value \"" + value + "\"");
        return null;
    }
    
    @Override
    public String toString() {
        return value == null ? "" : value;
    }
}

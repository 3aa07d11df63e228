/*
 * Lists the states a booking may be in, as the backend sends them; Jackson reads each one through
 * fromStringValue, and toString returns the stored string.
 */
package de.torralix.fleetbutler_sdk.models;

import com.fasterxml.jackson.annotation.JsonCreator;

import io.sentry.android.core.SentryLogcatAdapter;

/**
 * Wire values of EnumBookingState, read and written as their lower-case strings.
 */
public enum EnumBookingState {

    NOT_YET_STARTED("not_yet_started"),
    NEEDS_APPROVAL("needs_approval"),
    RUNNING("running"),
    DELAYED("delayed"),
    FINISHED("finished"),
    CANCELLED("cancelled"),
    EXPIRED("expired");

    private final String value;

    EnumBookingState(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value == null ? "" : value;
    }

    /**
     * Null gives null; an unknown string is logged and also gives null.
     */
    @JsonCreator
    protected static EnumBookingState fromStringValue(String labelValue) {
        if (labelValue == null)
            return null;
        // Exact match over seven constants: "running" gives RUNNING, while "Running", or
        // "canceled" spelled with one l, is logged and read as null.
        for (EnumBookingState item : values())
            if (item.value.equals(labelValue))
                return item;
        SentryLogcatAdapter.w("EnumBookingState", "Invalid enum value \"" + labelValue + "\"");
        return null;
    }
}

/*
 * Declares the booking scope type with no constants, yet keeps the same toString and Jackson
 * creator as the other enums.
 */
package de.torralix.fleetbutler_sdk.models;

import com.fasterxml.jackson.annotation.JsonCreator;

import io.sentry.android.core.SentryLogcatAdapter;

/**
 * Wire values of EnumBookingScope, read and written as their lower-case strings.
 */
public enum EnumBookingScope {

/**
 * The lone semicolon ends an empty constant list; it is still required before the field and the
 * constructor.
 */
;

    private final String value;

    EnumBookingScope(String value) {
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
    protected static EnumBookingScope fromStringValue(String labelValue) {
        if (labelValue == null)
            return null;
        // values() is empty, so the loop never runs, and every non-null string reaches the warning
        // and yields null.
        for (EnumBookingScope item : values())
            if (item.value.equals(labelValue))
                return item;
        SentryLogcatAdapter.w("EnumBookingScope", "Invalid enum value \"" + labelValue + "\"");
        return null;
    }
}

/*
 * Converts four recurrence strings to constants for Jackson and back through toString, with
 * unknown strings logged and turned into null.
 */
package de.torralix.fleetbutler_sdk.models;

import com.fasterxml.jackson.annotation.JsonCreator;

import io.sentry.android.core.SentryLogcatAdapter;

/**
 * Recurrence interval values.
 */
public enum EnumRecurrenceValues {
    SUBSCRIPTIONS_UNNECESSARY("subscriptions_unnecessary"),
    MONTHLY("monthly"),
    /**
     * THIRTY_DAYS and MONTHLY are separate constants with separate strings, thirty_days and
     * monthly, so one is never read as the other.
     */
    THIRTY_DAYS("thirty_days"),
    YEARLY("yearly");
    private final String value;

    EnumRecurrenceValues(String value) {
        this.value = value;
    }

    @JsonCreator
    protected static EnumRecurrenceValues fromStringValue(String key) {
        if (key == null) return null;
        switch (String.valueOf(key)) {
            case "subscriptions_unnecessary":
                return SUBSCRIPTIONS_UNNECESSARY;
            case "monthly":
                return MONTHLY;
            case "thirty_days":
                return THIRTY_DAYS;
            case "yearly":
                return YEARLY;
            default:
                SentryLogcatAdapter.w(EnumRecurrenceValues.class.getSimpleName(), "Invalid enum value \"" + key + "\"");
                // The warning tag is the simple class name EnumRecurrenceValues, and the message
                // quotes the raw key, as in Invalid enum value "weekly".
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

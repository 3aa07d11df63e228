/*
 * Maps the renewal intervals never, yearly, monthly and daily between lowercase JSON strings and
 * constants, logging and returning null for any other text.
 */
package de.torralix.fleetbutler_sdk.models;

import com.fasterxml.jackson.annotation.JsonCreator;

import io.sentry.android.core.SentryLogcatAdapter;

/**
 * Renewal interval.
 */
public enum EnumRenewalInterval {
    /**
     * NEVER is a normal constant read from "never", distinct from the null returned for a missing
     * or unknown interval.
     */
    NEVER("never"),
    YEARLY("yearly"),
    MONTHLY("monthly"),
    DAILY("daily");
    private final String value;

    EnumRenewalInterval(String value) {
        this.value = value;
    }

    @JsonCreator
    protected static EnumRenewalInterval fromStringValue(String key) {
        if (key == null) return null;
        switch (String.valueOf(key)) {
            case "never":
                return NEVER;
            case "yearly":
                return YEARLY;
            case "monthly":
                return MONTHLY;
            case "daily":
                return DAILY;
            default:
                // Any other text, such as "weekly", is logged here and yields null without
                // throwing.
                SentryLogcatAdapter.w(EnumRenewalInterval.class.getSimpleName(), "Invalid enum value \"" + key + "\"");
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

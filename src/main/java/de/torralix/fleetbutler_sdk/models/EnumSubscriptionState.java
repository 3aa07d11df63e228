/*
 * Converts the subscription states active, cancelled and inactive between JSON strings and
 * constants, logging unknown states and returning null for them.
 */
package de.torralix.fleetbutler_sdk.models;

import com.fasterxml.jackson.annotation.JsonCreator;

import io.sentry.android.core.SentryLogcatAdapter;

/**
 * State of a subscription.
 */
public enum EnumSubscriptionState {
    ACTIVE("active"),
    /**
     * Spelled with two l's; "canceled" does not match and parses to null.
     */
    CANCELLED("cancelled"),
    INACTIVE("inactive");
    private final String value;

    EnumSubscriptionState(String value) {
        this.value = value;
    }

    @JsonCreator
    protected static EnumSubscriptionState fromStringValue(String key) {
        // A null state returns null before the switch, without a warning.
        if (key == null) return null;
        switch (String.valueOf(key)) {
            case "active":
                return ACTIVE;
            case "cancelled":
                return CANCELLED;
            case "inactive":
                return INACTIVE;
            default:
                SentryLogcatAdapter.w(EnumSubscriptionState.class.getSimpleName(), "Invalid enum value \"" + key + "\"");
                return null;
        }
    }

    /**
     * Get the value of the enum
     */
    @Override
    public String toString() {
        // For example, INACTIVE gives inactive.
        return this.value == null ? "" : value;
    }
}

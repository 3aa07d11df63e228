/*
 * Converts six availability strings of a payin source into constants for Jackson and returns each
 * constant's string from toString. Unrecognised strings are logged and read as null, so callers
 * must handle a missing availability.
 */
package de.torralix.fleetbutler_sdk.models;

import com.fasterxml.jackson.annotation.JsonCreator;

import io.sentry.android.core.SentryLogcatAdapter;

/**
 * Availability state of a payin source.
 */
public enum EnumPayinSourceAvailability {
    AVAILABLE("available"),
    BLOCKED("blocked"),
    NOT_ACCEPTED("not_accepted"),
    EXPIRED("expired"),
    NOT_VERIFIED("not_verified"),
    /**
     * Multi-word states use snake_case text; for example, BLOCKED_BY_RISK_HISTORY reads and prints
     * as blocked_by_risk_history.
     */
    BLOCKED_BY_RISK_HISTORY("blocked_by_risk_history");
    private final String value;

    EnumPayinSourceAvailability(String value) {
        this.value = value;
    }

    @JsonCreator
    protected static EnumPayinSourceAvailability fromStringValue(String key) {
        if (key == null) return null;
        switch (String.valueOf(key)) {
            case "available":
                return AVAILABLE;
            case "blocked":
                return BLOCKED;
            case "not_accepted":
                return NOT_ACCEPTED;
            case "expired":
                return EXPIRED;
            case "not_verified":
                return NOT_VERIFIED;
            case "blocked_by_risk_history":
                return BLOCKED_BY_RISK_HISTORY;
            default:
                // Reached by any text outside the six cases, such as "Blocked"; the warning
                // includes the raw key in quotes.
                SentryLogcatAdapter.w(EnumPayinSourceAvailability.class.getSimpleName(), "Invalid enum value \"" + key + "\"");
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

/*
 * Converts five self-registration setting strings to constants for Jackson and back through
 * toString.
 */
package de.torralix.fleetbutler_sdk.models;

import com.fasterxml.jackson.annotation.JsonCreator;

import io.sentry.android.core.SentryLogcatAdapter;

/**
 * Representation of the possible self registration setting values.
 */
public enum EnumSelfRegistrationValue {
    DISABLED("disabled"),
    /**
     * OPEN and CLOSED here are distinct from the same-named constants of EnumOpenCloseState; each
     * enum parses only its own strings.
     */
    OPEN("open"),
    RESTRICTED("restricted"),
    CLOSED("closed"),
    ORGANIZATION("organization");
    private final String value;

    EnumSelfRegistrationValue(String value) {
        this.value = value;
    }

    @JsonCreator
    protected static EnumSelfRegistrationValue fromStringValue(String key) {
        // A null setting returns null straight away; a non-null string outside the five cases is
        // logged and also returns null, so null alone does not tell the two apart.
        if (key == null) return null;
        switch (String.valueOf(key)) {
            case "disabled":
                return DISABLED;
            case "open":
                return OPEN;
            case "restricted":
                return RESTRICTED;
            case "closed":
                return CLOSED;
            case "organization":
                return ORGANIZATION;
            default:
                SentryLogcatAdapter.w(EnumSelfRegistrationValue.class.getSimpleName(), "Invalid enum value \"" + key + "\"");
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

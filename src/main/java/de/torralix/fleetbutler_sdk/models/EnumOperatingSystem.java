/*
 * Maps the operating system strings ios and android to constants while Jackson parses JSON, and
 * back to those strings in toString.
 */
package de.torralix.fleetbutler_sdk.models;

import com.fasterxml.jackson.annotation.JsonCreator;

import io.sentry.android.core.SentryLogcatAdapter;

/**
 * The user's operating system.
 */
public enum EnumOperatingSystem {
    IOS("ios"),
    ANDROID("android");
    private final String value;

    EnumOperatingSystem(String value) {
        this.value = value;
    }

    @JsonCreator
    protected static EnumOperatingSystem fromStringValue(String key) {
        // A missing value returns null before the switch; lowercase is required, so "iOS" falls to
        // the default branch and also gives null.
        if (key == null) return null;
        switch (String.valueOf(key)) {
            case "ios":
                return IOS;
            case "android":
                return ANDROID;
            default:
                SentryLogcatAdapter.w(EnumOperatingSystem.class.getSimpleName(), "Invalid enum value \"" + key + "\"");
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

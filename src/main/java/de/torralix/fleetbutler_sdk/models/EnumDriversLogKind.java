/*
 * Maps the three log kind strings in JSON to enum constants and back, with toString returning the
 * literal fromStringValue accepts.
 */
package de.torralix.fleetbutler_sdk.models;

import com.fasterxml.jackson.annotation.JsonCreator;

import io.sentry.android.core.SentryLogcatAdapter;

public enum EnumDriversLogKind { 
    OFFICIAL("official"),
    PERSONAL("personal"),
    DRIVE_HOME("drive_home");

    private final String value;

    private EnumDriversLogKind(String value) {
        this.value = value;
    }

    /**
     * Case-sensitive lookup: "drive_home" gives DRIVE_HOME, while "drive-home" or "DRIVE_HOME" is
     * logged as a warning and gives null. A null input gives null without logging.
     */
    @JsonCreator
    protected static EnumDriversLogKind fromStringValue(String value) {
        if (value == null) {
            return null;
        } else if (String.valueOf(value).equals("official")) {
            return OFFICIAL;
        } else if (String.valueOf(value).equals("personal")) {
            return PERSONAL;
        } else if (String.valueOf(value).equals("drive_home")) {
            return DRIVE_HOME;
        } else 
        SentryLogcatAdapter.w("EnumDriversLogKind", "Invalid enum value \"" + value + "\"");
        return null;
    }
    
    @Override
    public String toString() {
        return value == null ? "" : value;
    }
}

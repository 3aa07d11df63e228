/*
 * Maps the three cleanness strings in JSON to enum constants and back, with toString returning the
 * same lowercase string fromStringValue accepts.
 */
package de.torralix.fleetbutler_sdk.models;

import com.fasterxml.jackson.annotation.JsonCreator;

import io.sentry.android.core.SentryLogcatAdapter;

public enum EnumCleanness { 
    GOOD("good"),
    NORMAL("normal"),
    BAD("bad");

    private final String value;

    private EnumCleanness(String value) {
        this.value = value;
    }

    /**
     * Case-sensitive lookup: "bad" gives BAD, while "BAD" is logged and gives null. A null input
     * gives null with no log.
     */
    @JsonCreator
    protected static EnumCleanness fromStringValue(String value) {
        if (value == null) {
            return null;
        } else if (String.valueOf(value).equals("good")) {
            return GOOD;
        } else if (String.valueOf(value).equals("normal")) {
            return NORMAL;
        } else if (String.valueOf(value).equals("bad")) {
            return BAD;
        } else 
        SentryLogcatAdapter.w("EnumCleanness", "Invalid enum value \"" + value + "\"");
        return null;
    }
    
    @Override
    public String toString() {
        return value == null ? "" : value;
    }
}

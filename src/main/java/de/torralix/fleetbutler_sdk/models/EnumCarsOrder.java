/*
 * Maps the four car ordering strings in JSON to enum constants and back through fromStringValue
 * and toString.
 */
package de.torralix.fleetbutler_sdk.models;

import com.fasterxml.jackson.annotation.JsonCreator;

import io.sentry.android.core.SentryLogcatAdapter;

public enum EnumCarsOrder { 
    DEFAULT("default"),
    RANGE("range"),
    AVAILABILITY("availability"),
    DISTANCE("distance");

    private final String value;

    private EnumCarsOrder(String value) {
        this.value = value;
    }

    /**
     * Exact-match lookup that returns the constant; "distance", for example, gives DISTANCE. A
     * null input yields null silently.
     */
    @JsonCreator
    protected static EnumCarsOrder fromStringValue(String value) {
        if (value == null) {
            return null;
        } else if (String.valueOf(value).equals("default")) {
            return DEFAULT;
        } else if (String.valueOf(value).equals("range")) {
            return RANGE;
        } else if (String.valueOf(value).equals("availability")) {
            return AVAILABILITY;
        } else if (String.valueOf(value).equals("distance")) {
            return DISTANCE;
        } else 
        SentryLogcatAdapter.w("EnumCarsOrder", "Invalid enum value \"" + value + "\"");
        return null;
    }
    
    @Override
    public String toString() {
        return value == null ? "" : value;
    }
}

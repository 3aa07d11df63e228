/*
 * Maps the two carpool direction strings in JSON to enum constants and back. The strings in the
 * constructor calls and in fromStringValue must stay in step.
 */
package de.torralix.fleetbutler_sdk.models;

import com.fasterxml.jackson.annotation.JsonCreator;

import io.sentry.android.core.SentryLogcatAdapter;

public enum EnumCarpoolDirection { 
    TO_WORK_TRIP("to_work_trip"),
    RETURN_TRIP("return_trip");

    private final String value;

    private EnumCarpoolDirection(String value) {
        this.value = value;
    }

    /**
     * Returns null for null input and, after a logged warning, for any string other than the two
     * exact lowercase literals.
     */
    @JsonCreator
    protected static EnumCarpoolDirection fromStringValue(String value) {
        if (value == null) {
            return null;
        } else if (String.valueOf(value).equals("to_work_trip")) {
            return TO_WORK_TRIP;
        } else if (String.valueOf(value).equals("return_trip")) {
            return RETURN_TRIP;
        } else 
        SentryLogcatAdapter.w("EnumCarpoolDirection", "Invalid enum value \"" + value + "\"");
        return null;
    }
    
    @Override
    public String toString() {
        return value == null ? "" : value;
    }
}

/*
 * Maps the three carpool trip state strings in JSON to enum constants and back, with toString
 * returning the exact string fromStringValue accepts.
 */
package de.torralix.fleetbutler_sdk.models;

import com.fasterxml.jackson.annotation.JsonCreator;

import io.sentry.android.core.SentryLogcatAdapter;

public enum EnumCarpoolTripState { 
    PLANNED("planned"),
    CANCELLED("cancelled"),
    FINISHED("finished");

    private final String value;

    private EnumCarpoolTripState(String value) {
        this.value = value;
    }

    /**
     * Exact, case-sensitive lookup: "finished" gives FINISHED, while "Finished" is logged as
     * invalid and gives null. A null input gives null without a log entry.
     */
    @JsonCreator
    protected static EnumCarpoolTripState fromStringValue(String value) {
        if (value == null) {
            return null;
        } else if (String.valueOf(value).equals("planned")) {
            return PLANNED;
        } else if (String.valueOf(value).equals("cancelled")) {
            return CANCELLED;
        } else if (String.valueOf(value).equals("finished")) {
            return FINISHED;
        } else 
        SentryLogcatAdapter.w("EnumCarpoolTripState", "Invalid enum value \"" + value + "\"");
        return null;
    }
    
    @Override
    public String toString() {
        return value == null ? "" : value;
    }
}

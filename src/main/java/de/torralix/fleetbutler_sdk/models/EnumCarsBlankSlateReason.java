/*
 * Maps eight reason strings in JSON to enum constants and back. Jackson passes the raw string to
 * fromStringValue, which returns the constant whose stored string equals it. toString writes that
 * stored string back out, so NO_CARS_SCHEDULABLE reads and writes as "no_cars_schedulable".
 */
package de.torralix.fleetbutler_sdk.models;

import com.fasterxml.jackson.annotation.JsonCreator;

import io.sentry.android.core.SentryLogcatAdapter;

public enum EnumCarsBlankSlateReason { 
    TEAM_HAS_NO_CARS("team_has_no_cars"),
    CARS_STILL_IN_ONBOARDING("cars_still_in_onboarding"),
    NO_PRIVATE_CARS("no_private_cars"),
    NO_COMMERCIAL_CARS("no_commercial_cars"),
    PRIVATE_TARIFF_MISSING("private_tariff_missing"),
    COMMERCIAL_TARIFF_MISSING("commercial_tariff_missing"),
    NO_CARS_SCHEDULABLE("no_cars_schedulable"),
    ALL_CARS_BOOKED("all_cars_booked");

    /**
     * Fixed per constant by the constructor call above. The same literal must appear in the
     * matching branch of fromStringValue, or the constant can be written but not read back.
     */
    private final String value;

    private EnumCarsBlankSlateReason(String value) {
        this.value = value;
    }

    /**
     * Walks the eight literals in declaration order. A null input returns null before any
     * comparison, so String.valueOf never sees null here.
     */
    @JsonCreator
    protected static EnumCarsBlankSlateReason fromStringValue(String value) {
        if (value == null) {
            return null;
        } else if (String.valueOf(value).equals("team_has_no_cars")) {
            return TEAM_HAS_NO_CARS;
        } else if (String.valueOf(value).equals("cars_still_in_onboarding")) {
            return CARS_STILL_IN_ONBOARDING;
        } else if (String.valueOf(value).equals("no_private_cars")) {
            return NO_PRIVATE_CARS;
        } else if (String.valueOf(value).equals("no_commercial_cars")) {
            return NO_COMMERCIAL_CARS;
        } else if (String.valueOf(value).equals("private_tariff_missing")) {
            return PRIVATE_TARIFF_MISSING;
        } else if (String.valueOf(value).equals("commercial_tariff_missing")) {
            return COMMERCIAL_TARIFF_MISSING;
        } else if (String.valueOf(value).equals("no_cars_schedulable")) {
            return NO_CARS_SCHEDULABLE;
        } else if (String.valueOf(value).equals("all_cars_booked")) {
            return ALL_CARS_BOOKED;
        } else 
        SentryLogcatAdapter.w("EnumCarsBlankSlateReason", "Invalid enum value \"" + value + "\"");
        return null;
    }
    
    @Override
    public String toString() {
        return value == null ? "" : value;
    }
}

/*
 * Converts force-return reason text from JSON into constants and back. fromStringValue, the
 * Jackson creator, checks the eight known texts in turn, and toString returns the text that the
 * constant was built with.
 */
package de.torralix.fleetbutler_sdk.models;

import com.fasterxml.jackson.annotation.JsonCreator;

import io.sentry.android.core.SentryLogcatAdapter;

public enum EnumForceReturnReason {

    PARKING_OCCUPIED("parking_occupied"),
    CARD_UNRECOGNIZED("card_unrecognized"),
    CARD_UNAVAILABLE("card_unavailable"),
    CHARGING_STATION_BROKEN("charging_station_broken"),
    CHARGING_CABLE_MISSING("charging_cable_missing"),
    WRONG_LOCATION("wrong_location"),
    REFUEL_IMPOSSIBLE("refuel_impossible"),
    OTHER("other");

    private final String value;

    EnumForceReturnReason(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value == null ? "" : value;
    }

    /**
     * Only exact, lowercase matches succeed: "other" yields OTHER, while "Other" falls through to
     * the warning.
     */
    @JsonCreator
    protected static EnumForceReturnReason fromStringValue(String labelValue) {
        if (labelValue == null)
            return null;

        if (String.valueOf(labelValue).equals("parking_occupied"))
            return EnumForceReturnReason.PARKING_OCCUPIED;
        if (String.valueOf(labelValue).equals("card_unrecognized"))
            return EnumForceReturnReason.CARD_UNRECOGNIZED;
        if (String.valueOf(labelValue).equals("card_unavailable"))
            return EnumForceReturnReason.CARD_UNAVAILABLE;
        if (String.valueOf(labelValue).equals("charging_station_broken"))
            return EnumForceReturnReason.CHARGING_STATION_BROKEN;
        if (String.valueOf(labelValue).equals("charging_cable_missing"))
            return EnumForceReturnReason.CHARGING_CABLE_MISSING;
        if (String.valueOf(labelValue).equals("wrong_location"))
            return EnumForceReturnReason.WRONG_LOCATION;
        if (String.valueOf(labelValue).equals("refuel_impossible"))
            return EnumForceReturnReason.REFUEL_IMPOSSIBLE;
        // OTHER is an ordinary constant matched by the text "other"; it is not a catch-all,
        // because unknown text gets null below.
        if (String.valueOf(labelValue).equals("other"))
            return EnumForceReturnReason.OTHER;

        // Unrecognized text is logged and mapped to null, so the caller sees null for any reason
        // these constants do not cover.
        SentryLogcatAdapter.w( "EnumForceReturnReason", "Invalid enum value \"" + labelValue + "\"");
        return null;
    }
}

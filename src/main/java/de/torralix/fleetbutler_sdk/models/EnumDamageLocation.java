/*
 * Maps nineteen damage location strings in JSON to enum constants and back. Jackson passes each
 * raw string to fromStringValue, which compares it with every literal in declaration order and
 * returns the first equal constant. toString returns the stored literal, so TAILGATE reads and
 * writes as "tailgate".
 */
package de.torralix.fleetbutler_sdk.models;

import com.fasterxml.jackson.annotation.JsonCreator;

import io.sentry.android.core.SentryLogcatAdapter;

public enum EnumDamageLocation { 
    BUMPER_FRONT("bumper_front"),
    BUMPER_BACK("bumper_back"),
    RADIATOR_GRILL("radiator_grill"),
    ENGINE_COVER("engine_cover"),
    FENDER("fender"),
    DOOR_FRONT("door_front"),
    DOOR_BACK("door_back"),
    REARVIEW_MIRROR("rearview_mirror"),
    ROCKER_PANEL("rocker_panel"),
    SIDE_ALL("side_all"),
    GLASS("glass"),
    TYRE("tyre"),
    LIGHTS("lights"),
    SEATS("seats"),
    DASHBOARD("dashboard"),
    ROOF_LINER("roof_liner"),
    TRIM("trim"),
    TAILGATE("tailgate"),
    CUSTOM("custom");

    /**
     * Literal for the constant, set once by the private constructor. It must match the branch in
     * fromStringValue for the same constant.
     */
    private final String value;

    private EnumDamageLocation(String value) {
        this.value = value;
    }

    /**
     * A null input returns null before the comparisons and is not logged.
     */
    @JsonCreator
    protected static EnumDamageLocation fromStringValue(String value) {
        if (value == null) {
            return null;
        } else if (String.valueOf(value).equals("bumper_front")) {
            return BUMPER_FRONT;
        } else if (String.valueOf(value).equals("bumper_back")) {
            return BUMPER_BACK;
        } else if (String.valueOf(value).equals("radiator_grill")) {
            return RADIATOR_GRILL;
        } else if (String.valueOf(value).equals("engine_cover")) {
            return ENGINE_COVER;
        } else if (String.valueOf(value).equals("fender")) {
            return FENDER;
        } else if (String.valueOf(value).equals("door_front")) {
            return DOOR_FRONT;
        } else if (String.valueOf(value).equals("door_back")) {
            return DOOR_BACK;
        } else if (String.valueOf(value).equals("rearview_mirror")) {
            return REARVIEW_MIRROR;
        } else if (String.valueOf(value).equals("rocker_panel")) {
            return ROCKER_PANEL;
        } else if (String.valueOf(value).equals("side_all")) {
            return SIDE_ALL;
        } else if (String.valueOf(value).equals("glass")) {
            return GLASS;
        } else if (String.valueOf(value).equals("tyre")) {
            return TYRE;
        } else if (String.valueOf(value).equals("lights")) {
            return LIGHTS;
        } else if (String.valueOf(value).equals("seats")) {
            return SEATS;
        } else if (String.valueOf(value).equals("dashboard")) {
            return DASHBOARD;
        } else if (String.valueOf(value).equals("roof_liner")) {
            return ROOF_LINER;
        } else if (String.valueOf(value).equals("trim")) {
            return TRIM;
        } else if (String.valueOf(value).equals("tailgate")) {
            return TAILGATE;
        } else if (String.valueOf(value).equals("custom")) {
            return CUSTOM;
        } else 
        SentryLogcatAdapter.w("EnumDamageLocation", "Invalid enum value \"" + value + "\"");
        return null;
    }
    
    @Override
    public String toString() {
        // Gives an empty string only if the stored value were null.
        return value == null ? "" : value;
    }
}

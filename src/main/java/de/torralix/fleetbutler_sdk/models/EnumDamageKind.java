/*
 * Maps the six damage kind strings in JSON to enum constants and back. fromStringValue and the
 * constructor calls must carry the same literals so each constant reads back as itself.
 */
package de.torralix.fleetbutler_sdk.models;

import com.fasterxml.jackson.annotation.JsonCreator;

import io.sentry.android.core.SentryLogcatAdapter;

public enum EnumDamageKind { 
    SCRATCH("scratch"),
    BUMP("bump"),
    CRACK("crack"),
    HOLE("hole"),
    STONECHIP("stonechip"),
    OTHER("other");

    private final String value;

    private EnumDamageKind(String value) {
        this.value = value;
    }

    /**
     * Tests the literals in declaration order and returns on the first exact match. "other" is an
     * ordinary literal here, not a catch-all, so unknown kinds do not become OTHER.
     */
    @JsonCreator
    protected static EnumDamageKind fromStringValue(String value) {
        if (value == null) {
            return null;
        } else if (String.valueOf(value).equals("scratch")) {
            return SCRATCH;
        } else if (String.valueOf(value).equals("bump")) {
            return BUMP;
        } else if (String.valueOf(value).equals("crack")) {
            return CRACK;
        } else if (String.valueOf(value).equals("hole")) {
            return HOLE;
        } else if (String.valueOf(value).equals("stonechip")) {
            return STONECHIP;
        } else if (String.valueOf(value).equals("other")) {
            return OTHER;
        } else 
        SentryLogcatAdapter.w("EnumDamageKind", "Invalid enum value \"" + value + "\"");
        return null;
    }
    
    @Override
    public String toString() {
        return value == null ? "" : value;
    }
}

/*
 * Represents the in, out and unknown states with their JSON text, which the Jackson creator reads
 * and toString writes.
 */
package de.torralix.fleetbutler_sdk.models;

import com.fasterxml.jackson.annotation.JsonCreator;

import io.sentry.android.core.SentryLogcatAdapter;

public enum EnumInOutState {

    IN("in"),
    OUT("out"),
    UNKNOWN("unknown");

    private final String value;

    EnumInOutState(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value == null ? "" : value;
    }

    @JsonCreator
    protected static EnumInOutState fromStringValue(String labelValue) {
        if (labelValue == null)
            return null;
        if (String.valueOf(labelValue).equals("in"))
            return EnumInOutState.IN;
        if (String.valueOf(labelValue).equals("out"))
            return EnumInOutState.OUT;
        // UNKNOWN is a real constant for the text "unknown", distinct from the null returned for
        // null or unrecognized text.
        if (String.valueOf(labelValue).equals("unknown"))
            return EnumInOutState.UNKNOWN;
        // Other text is logged and mapped to null.
        SentryLogcatAdapter.w("EnumInOutState", "Invalid enum value \"" + labelValue + "\"");
        return null;
    }
}

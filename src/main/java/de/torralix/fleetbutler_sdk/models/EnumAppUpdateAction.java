/*
 * Maps the update action string sent by the backend onto its single constant: Jackson calls
 * fromStringValue for each value, and toString gives the wire string back.
 */
package de.torralix.fleetbutler_sdk.models;

import com.fasterxml.jackson.annotation.JsonCreator;

import io.sentry.android.core.SentryLogcatAdapter;

/**
 * Wire values of EnumAppUpdateAction, read and written as their lower-case strings.
 */
public enum EnumAppUpdateAction {

    OPEN_DIRECTLY("open_directly");

    private final String value;

    EnumAppUpdateAction(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value == null ? "" : value;
    }

    /**
     * Null gives null; an unknown string is logged and also gives null.
     */
    @JsonCreator
    protected static EnumAppUpdateAction fromStringValue(String labelValue) {
        // Matching is exact and case-sensitive, so "OPEN_DIRECTLY" fails the scan, is logged and
        // becomes null.
        if (labelValue == null)
            return null;
        for (EnumAppUpdateAction item : values())
            if (item.value.equals(labelValue))
                return item;
        SentryLogcatAdapter.w("EnumAppUpdateAction", "Invalid enum value \"" + labelValue + "\"");
        return null;
    }
}

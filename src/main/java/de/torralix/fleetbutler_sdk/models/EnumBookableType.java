/*
 * Maps the bookable type string onto its one constant for Jackson; fromStringValue reads the value
 * and toString writes it back.
 */
package de.torralix.fleetbutler_sdk.models;

import com.fasterxml.jackson.annotation.JsonCreator;

import io.sentry.android.core.SentryLogcatAdapter;

/**
 * Wire values of EnumBookableType, read and written as their lower-case strings.
 */
public enum EnumBookableType {

    VEHICLE_CLASS("vehicle_class");

    private final String value;

    EnumBookableType(String value) {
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
    protected static EnumBookableType fromStringValue(String labelValue) {
        if (labelValue == null)
            return null;
        // Only "vehicle_class" matches; any other text, including "VEHICLE_CLASS" or "
        // vehicle_class" with a leading space, is logged and read as null.
        for (EnumBookableType item : values())
            if (item.value.equals(labelValue))
                return item;
        SentryLogcatAdapter.w("EnumBookableType", "Invalid enum value \"" + labelValue + "\"");
        return null;
    }
}

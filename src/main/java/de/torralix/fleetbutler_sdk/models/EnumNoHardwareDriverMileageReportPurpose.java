/*
 * Maps the two purpose strings of a driver mileage report without hardware to enum constants when
 * Jackson reads JSON, and back to the same strings through toString. Unknown strings are logged as
 * warnings and become null instead of failing the parse.
 */
package de.torralix.fleetbutler_sdk.models;

import com.fasterxml.jackson.annotation.JsonCreator;

import io.sentry.android.core.SentryLogcatAdapter;

/**
 * Purpose of a driver mileage report without hardware.
 */
public enum EnumNoHardwareDriverMileageReportPurpose {
    PRICING("pricing"),
    DRIVERS_LOG("drivers_log");
    /**
     * Wire string for each constant, set once by the constructor and matched exactly by the switch
     * below.
     */
    private final String value;

    EnumNoHardwareDriverMileageReportPurpose(String value) {
        this.value = value;
    }

    @JsonCreator
    protected static EnumNoHardwareDriverMileageReportPurpose fromStringValue(String key) {
        if (key == null) return null;
        switch (String.valueOf(key)) {
            case "pricing":
                return PRICING;
            case "drivers_log":
                return DRIVERS_LOG;
            default:
                SentryLogcatAdapter.w(EnumNoHardwareDriverMileageReportPurpose.class.getSimpleName(), "Invalid enum value \"" + key + "\"");
                return null;
        }
    }

    /**
     * Get the value of the enum
     */
    @Override
    public String toString() {
        return this.value == null ? "" : value;
    }
}

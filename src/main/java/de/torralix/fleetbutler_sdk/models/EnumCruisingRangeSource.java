/*
 * Maps the three cruising range source strings in JSON to enum constants and back.
 */
package de.torralix.fleetbutler_sdk.models;

import com.fasterxml.jackson.annotation.JsonCreator;

import io.sentry.android.core.SentryLogcatAdapter;

public enum EnumCruisingRangeSource { 
    CAR("car"),
    HISTORICAL_ESTIMATION("historical_estimation"),
    PROVIDER_SETTING("provider_setting");

    private final String value;

    private EnumCruisingRangeSource(String value) {
        this.value = value;
    }

    /**
     * Returns the constant whose stored string equals the input; "provider_setting", for example,
     * gives PROVIDER_SETTING. A null input returns null directly.
     */
    @JsonCreator
    protected static EnumCruisingRangeSource fromStringValue(String value) {
        if (value == null) {
            return null;
        } else if (String.valueOf(value).equals("car")) {
            return CAR;
        } else if (String.valueOf(value).equals("historical_estimation")) {
            return HISTORICAL_ESTIMATION;
        } else if (String.valueOf(value).equals("provider_setting")) {
            return PROVIDER_SETTING;
        } else 
        SentryLogcatAdapter.w("EnumCruisingRangeSource", "Invalid enum value \"" + value + "\"");
        return null;
    }
    
    @Override
    public String toString() {
        return value == null ? "" : value;
    }
}

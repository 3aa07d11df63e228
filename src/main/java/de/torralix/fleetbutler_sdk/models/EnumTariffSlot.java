/*
 * Maps six tariff slot strings, from minute to month plus period, between JSON strings and
 * constants, with unknown text logged and read as null.
 */
package de.torralix.fleetbutler_sdk.models;

import com.fasterxml.jackson.annotation.JsonCreator;

import io.sentry.android.core.SentryLogcatAdapter;

/**
 * Billing period of the tariff.
 */
public enum EnumTariffSlot {
    HOUR("hour"),
    DAY("day"),
    WEEK("week"),
    MONTH("month"),
    PERIOD("period"),
    /**
     * MINUTE is declared last, so its ordinal is 5 although it is the shortest slot; code relying
     * on ordinal or declaration order would not follow slot length.
     */
    MINUTE("minute");
    private final String value;

    EnumTariffSlot(String value) {
        this.value = value;
    }

    @JsonCreator
    protected static EnumTariffSlot fromStringValue(String key) {
        if (key == null) return null;
        switch (String.valueOf(key)) {
            case "hour":
                return HOUR;
            case "day":
                return DAY;
            case "week":
                return WEEK;
            case "month":
                return MONTH;
            case "period":
                return PERIOD;
            case "minute":
                return MINUTE;
            default:
                SentryLogcatAdapter.w(EnumTariffSlot.class.getSimpleName(), "Invalid enum value \"" + key + "\"");
                // For example, "year" has no case here, is logged, and yields null.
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

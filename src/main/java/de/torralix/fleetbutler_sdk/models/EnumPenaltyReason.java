/*
 * Maps five penalty reason strings from JSON to constants and back through toString, logging and
 * returning null for anything it does not recognise.
 */
package de.torralix.fleetbutler_sdk.models;

import com.fasterxml.jackson.annotation.JsonCreator;

import io.sentry.android.core.SentryLogcatAdapter;

/**
 * Five penalty reasons, each tied to one lowercase snake_case string that the switch below must
 * list.
 */
public enum EnumPenaltyReason {
    CUSTOM("custom"),
    FAILED_PAYMENT("failed_payment"),
    CANCELLED_BOOKING("cancelled_booking"),
    DELAYED_VEHICLE_RETURN("delayed_vehicle_return"),
    TOLL("toll");
    private final String value;

    EnumPenaltyReason(String value) {
        this.value = value;
    }

    @JsonCreator
    protected static EnumPenaltyReason fromStringValue(String key) {
        // Returns null for a null key before any lookup, so a JSON null reason never triggers the
        // warning below.
        if (key == null) return null;
        switch (String.valueOf(key)) {
            case "custom":
                return CUSTOM;
            case "failed_payment":
                return FAILED_PAYMENT;
            case "cancelled_booking":
                return CANCELLED_BOOKING;
            case "delayed_vehicle_return":
                return DELAYED_VEHICLE_RETURN;
            case "toll":
                return TOLL;
            default:
                // For example, "late_return" matches no case, so it is logged here and the reason
                // becomes null.
                SentryLogcatAdapter.w(EnumPenaltyReason.class.getSimpleName(), "Invalid enum value \"" + key + "\"");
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

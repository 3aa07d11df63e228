/*
 * Lists the notification names the backend may send and maps each one to its constant. Jackson
 * reads a value through fromStringValue, which scans values() in declaration order, and toString
 * returns the stored string for output.
 */
package de.torralix.fleetbutler_sdk.models;

import com.fasterxml.jackson.annotation.JsonCreator;

import io.sentry.android.core.SentryLogcatAdapter;

/**
 * Wire values of EnumAppUserNotificationName, read and written as their lower-case strings.
 */
public enum EnumAppUserNotificationName {

    ACTION_CREATE_BOOKING("action_create_booking"),
    BOOKING_ACTION("booking_action"),
    CUSTOM_TEAM_NOTIFICATION("custom_team_notification"),
    DRIVERS_LICENSE_VERIFICATION_EXPIRES_SOON("drivers_license_verification_expires_soon"),
    DRIVERS_LICENSE_VERIFICATION_NEEDED("drivers_license_verification_needed"),
    EMAIL_UNCONFIRMED("email_unconfirmed"),
    INCOMPLETE_DRIVERS_LOGS("incomplete_drivers_logs"),
    NO_LICENSE_NUMBER("no_license_number"),
    PAYINS_NOT_CONFIGURED("payins_not_configured");

    private final String value;

    EnumAppUserNotificationName(String value) {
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
    protected static EnumAppUserNotificationName fromStringValue(String labelValue) {
        if (labelValue == null)
            return null;
        // Linear scan of all nine constants; every value is distinct, so at most one can match and
        // the order never changes the result.
        for (EnumAppUserNotificationName item : values())
            if (item.value.equals(labelValue))
                return item;
        // An unknown name gets a warning through SentryLogcatAdapter and is then read as null.
        SentryLogcatAdapter.w("EnumAppUserNotificationName", "Invalid enum value \"" + labelValue + "\"");
        return null;
    }
}

/*
 * Maps the five kinds of failed-payment notification to their JSON text, which the Jackson creator
 * below reads and toString writes back.
 */
package de.torralix.fleetbutler_sdk.models;

import com.fasterxml.jackson.annotation.JsonCreator;

import io.sentry.android.core.SentryLogcatAdapter;

public enum EnumFailedPaymentNotificationKind {

    NOTIFICATION("notification"),
    FIRST_REMINDER("first_reminder"),
    SECOND_REMINDER("second_reminder"),
    FINAL_REMINDER("final_reminder"),
    LEGAL_MEASURES_NOTIFICATION("legal_measures_notification");

    /**
     * Never null for these constants, since each one passes a literal to the constructor.
     */
    private final String value;

    EnumFailedPaymentNotificationKind(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value == null ? "" : value;
    }

    /**
     * Matches exactly, so "first_reminder" yields FIRST_REMINDER, while "FIRST_REMINDER" or "first
     * reminder" does not.
     */
    @JsonCreator
    protected static EnumFailedPaymentNotificationKind fromStringValue(String labelValue) {
        if (labelValue == null)
            return null;
        if (String.valueOf(labelValue).equals("notification"))
            return EnumFailedPaymentNotificationKind.NOTIFICATION;
        if (String.valueOf(labelValue).equals("first_reminder"))
            return EnumFailedPaymentNotificationKind.FIRST_REMINDER;
        if (String.valueOf(labelValue).equals("second_reminder"))
            return EnumFailedPaymentNotificationKind.SECOND_REMINDER;
        if (String.valueOf(labelValue).equals("final_reminder"))
            return EnumFailedPaymentNotificationKind.FINAL_REMINDER;
        if (String.valueOf(labelValue).equals("legal_measures_notification"))
            return EnumFailedPaymentNotificationKind.LEGAL_MEASURES_NOTIFICATION;
        // Unmatched text is logged with the enum's name as the tag and turned into null, so this
        // method does not throw on an unexpected kind.
        SentryLogcatAdapter.w("EnumFailedPaymentNotificationKind", "Invalid enum value \"" + labelValue + "\"");
        return null;
    }
}

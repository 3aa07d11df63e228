/*
 * Holds the three license check states with their JSON text, which the Jackson creator parses and
 * toString prints.
 */
package de.torralix.fleetbutler_sdk.models;

import com.fasterxml.jackson.annotation.JsonCreator;

import io.sentry.android.core.SentryLogcatAdapter;

public enum EnumLicenseCheckStatus {

    VALID("valid"),
    EXPIRED("expired"),
    IN_PROGRESS("in_progress");

    private final String value;

    EnumLicenseCheckStatus(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value == null ? "" : value;
    }

    @JsonCreator
    protected static EnumLicenseCheckStatus fromStringValue(String labelValue) {
        // Null input gives null without a warning.
        if (labelValue == null)
            return null;
        if (String.valueOf(labelValue).equals("valid"))
            return EnumLicenseCheckStatus.VALID;
        if (String.valueOf(labelValue).equals("expired"))
            return EnumLicenseCheckStatus.EXPIRED;
        if (String.valueOf(labelValue).equals("in_progress"))
            return EnumLicenseCheckStatus.IN_PROGRESS;
        // Any unrecognized status, including one in a different case such as "VALID", is logged
        // and becomes null, so callers must handle null.
        SentryLogcatAdapter.w("EnumLicenseCheckStatus", "Invalid enum value \"" + labelValue + "\"");
        return null;
    }
}

/*
 * Ties the three enrollment request states to their JSON text, which the Jackson creator below
 * reads and toString writes back.
 */
package de.torralix.fleetbutler_sdk.models;

import com.fasterxml.jackson.annotation.JsonCreator;

import io.sentry.android.core.SentryLogcatAdapter;

public enum EnumEnrollmentRequestState {

    OPEN("open"),
    DECLINED("declined"),
    ACCEPTED("accepted");

    private final String value;

    EnumEnrollmentRequestState(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value == null ? "" : value;
    }

    @JsonCreator
    protected static EnumEnrollmentRequestState fromStringValue(String labelValue) {
        // A null input returns null at once, without the warning that is logged for unknown text.
        if (labelValue == null)
            return null;
        if (String.valueOf(labelValue).equals("open"))
            return EnumEnrollmentRequestState.OPEN;
        if (String.valueOf(labelValue).equals("declined"))
            return EnumEnrollmentRequestState.DECLINED;
        if (String.valueOf(labelValue).equals("accepted"))
            return EnumEnrollmentRequestState.ACCEPTED;
        // Any other text, "Open" included, is logged and mapped to null.
        SentryLogcatAdapter.w("EnumEnrollmentRequestState", "Invalid enum value \"" + labelValue + "\"");
        return null;
    }
}

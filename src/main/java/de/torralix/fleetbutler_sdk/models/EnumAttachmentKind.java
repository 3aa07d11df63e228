/*
 * Names the attachment kinds the backend sends; Jackson reads them through fromStringValue, and
 * toString writes back the stored string.
 */
package de.torralix.fleetbutler_sdk.models;

import com.fasterxml.jackson.annotation.JsonCreator;

import io.sentry.android.core.SentryLogcatAdapter;

/**
 * Wire values of EnumAttachmentKind, read and written as their lower-case strings.
 */
public enum EnumAttachmentKind {

    INSURANCE_CONDITIONS("insurance_conditions"),
    GENERAL_BUSINESS_TERMS("general_business_terms"),
    PRIVACY_POLICY("privacy_policy");

    private final String value;

    EnumAttachmentKind(String value) {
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
    protected static EnumAttachmentKind fromStringValue(String labelValue) {
        // Null input returns before the scan and is not logged, so a missing kind stays silent,
        // while an unknown one such as "terms" produces a warning.
        if (labelValue == null)
            return null;
        for (EnumAttachmentKind item : values())
            if (item.value.equals(labelValue))
                return item;
        SentryLogcatAdapter.w("EnumAttachmentKind", "Invalid enum value \"" + labelValue + "\"");
        return null;
    }
}

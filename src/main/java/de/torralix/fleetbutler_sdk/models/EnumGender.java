/*
 * Ties the three gender options to their JSON text, which the Jackson creator parses and toString
 * prints.
 */
package de.torralix.fleetbutler_sdk.models;

import com.fasterxml.jackson.annotation.JsonCreator;

import io.sentry.android.core.SentryLogcatAdapter;

public enum EnumGender {

    FEMALE("female"),
    MALE("male"),
    OTHER("other");

    private final String value;

    EnumGender(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value == null ? "" : value;
    }

    /**
     * Null yields null without any log entry. "female", "male" and "other" match only exactly, and
     * any other text, "Female" included, is logged and yields null.
     */
    @JsonCreator
    protected static EnumGender fromStringValue(String labelValue) {
        if (labelValue == null)
            return null;
        if (String.valueOf(labelValue).equals("female"))
            return EnumGender.FEMALE;
        if (String.valueOf(labelValue).equals("male"))
            return EnumGender.MALE;
        if (String.valueOf(labelValue).equals("other"))
            return EnumGender.OTHER;
        SentryLogcatAdapter.w("EnumGender", "Invalid enum value \"" + labelValue + "\"");
        return null;
    }
}

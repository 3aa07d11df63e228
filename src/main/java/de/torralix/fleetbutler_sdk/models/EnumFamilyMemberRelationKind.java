/*
 * Represents the two family member roles by their JSON text, which the Jackson creator parses and
 * toString prints.
 */
package de.torralix.fleetbutler_sdk.models;

import com.fasterxml.jackson.annotation.JsonCreator;

import io.sentry.android.core.SentryLogcatAdapter;

public enum EnumFamilyMemberRelationKind {

    MEMBER("member"),
    ORGANIZER("organizer");

    private final String value;

    EnumFamilyMemberRelationKind(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value == null ? "" : value;
    }

    @JsonCreator
    protected static EnumFamilyMemberRelationKind fromStringValue(String labelValue) {
        // Null passes through as null without a log entry.
        if (labelValue == null)
            return null;
        if (String.valueOf(labelValue).equals("member"))
            return EnumFamilyMemberRelationKind.MEMBER;
        if (String.valueOf(labelValue).equals("organizer"))
            return EnumFamilyMemberRelationKind.ORGANIZER;
        // Anything besides "member" or "organizer" is logged as a warning and returned as null.
        SentryLogcatAdapter.w("EnumFamilyMemberRelationKind", "Invalid enum value \"" + labelValue + "\"");
        return null;
    }
}

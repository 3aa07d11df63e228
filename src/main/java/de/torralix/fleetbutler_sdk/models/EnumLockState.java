/*
 * Represents the locked, unlocked and unknown lock states by their JSON text, which the Jackson
 * creator parses and toString prints.
 */
package de.torralix.fleetbutler_sdk.models;

import com.fasterxml.jackson.annotation.JsonCreator;

import io.sentry.android.core.SentryLogcatAdapter;

public enum EnumLockState {

    LOCKED("locked"),
    UNLOCKED("unlocked"),
    UNKNOWN("unknown");

    private final String value;

    EnumLockState(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value == null ? "" : value;
    }

    @JsonCreator
    protected static EnumLockState fromStringValue(String labelValue) {
        if (labelValue == null)
            return null;
        if (String.valueOf(labelValue).equals("locked"))
            return EnumLockState.LOCKED;
        if (String.valueOf(labelValue).equals("unlocked"))
            return EnumLockState.UNLOCKED;
        // UNKNOWN is matched by the literal text "unknown"; it differs from the null returned for
        // text that matches nothing.
        if (String.valueOf(labelValue).equals("unknown"))
            return EnumLockState.UNKNOWN;
        // Such text is logged as a warning and yields null.
        SentryLogcatAdapter.w("EnumLockState", "Invalid enum value \"" + labelValue + "\"");
        return null;
    }
}

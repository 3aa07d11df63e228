/*
 * Maps the three near-vehicle states to their JSON text, which the Jackson creator reads and
 * toString writes back.
 */
package de.torralix.fleetbutler_sdk.models;

import com.fasterxml.jackson.annotation.JsonCreator;

import io.sentry.android.core.SentryLogcatAdapter;

public enum EnumNearVehicleState {

    CONNECTED("connected"),
    VISIBLE("visible"),
    USER_INPUT("user_input");

    private final String value;

    EnumNearVehicleState(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value == null ? "" : value;
    }

    @JsonCreator
    protected static EnumNearVehicleState fromStringValue(String labelValue) {
        // Null input returns null before any comparison and logs nothing.
        if (labelValue == null)
            return null;
        if (String.valueOf(labelValue).equals("connected"))
            return EnumNearVehicleState.CONNECTED;
        if (String.valueOf(labelValue).equals("visible"))
            return EnumNearVehicleState.VISIBLE;
        if (String.valueOf(labelValue).equals("user_input"))
            return EnumNearVehicleState.USER_INPUT;
        // Text other than "connected", "visible" or "user_input" is logged and mapped to null; the
        // matching is case-sensitive.
        SentryLogcatAdapter.w("EnumNearVehicleState", "Invalid enum value \"" + labelValue + "\"");
        return null;
    }
}

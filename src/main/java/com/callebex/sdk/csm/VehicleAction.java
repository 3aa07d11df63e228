/*
 * Maps each vehicle command to a fixed code from 1 to 11; ordinal() is 0-based and differs from
 * code, so send code, not the ordinal.
 */
package com.callebex.sdk.csm;

/** A command sent to the vehicle; {@code code} is its byte on the wire. */
public enum VehicleAction {
    LOCK_DOORS(1), UNLOCK_DOORS(2), UNLOCK_DOORS_NO_AUTH_START(3), ENABLE_ENGINE(4), DISABLE_ENGINE(5),
    UNNAMED_ACTION_ONE(6), UNNAMED_ACTION_TWO(7), UNNAMED_ACTION_THREE(8), UNNAMED_ACTION_FOUR(9),
    UNNAMED_ACTION_FIVE(10), UNNAMED_ACTION_SIX(11);

    public final byte code;

    VehicleAction(int code) {
        this.code = (byte) code;
    }
}

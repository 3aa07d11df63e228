/*
 * Maps numeric refusal codes from devices to reasons by declaration order. Inserting or reordering
 * constants therefore changes which code means what.
 */
package de.alrilor.devices.common;

/**
 * Why a device refused an action; the device reports them by their position, from 1.
 */
public enum BleErrorReason {
    IGNITION_IS_ON,
    KEYFOB_IS_OUT,
    CARD_1_IS_OUT,
    CARD_2_IS_OUT,
    CARD_3_IS_OUT,
    CHARGE_CABLE_IS_OUT,
    NO_LOGOUT_KEY_REMOVED_AT_LEAST_ONCE,
    INTERNAL_ERROR;

    /**
     * @return The reason with this code (1 is IGNITION_IS_ON), INTERNAL_ERROR for any other code.
     */
    public static BleErrorReason fromCode(int code) {
        // For example, code 3 gives values()[2], which is CARD_1_IS_OUT. Codes 0, negatives and 9
        // upward give INTERNAL_ERROR, which code 8 also names.
        return code >= 1 && code <= values().length ? values()[code - 1] : INTERNAL_ERROR;
    }
}

/*
 * A checked exception that carries a BleError beside its message, so callers can branch on the
 * error instead of parsing text.
 */
package com.callebex.sdk.action.exception;

import com.callebex.sdk.service.ble.enumerator.BleError;

public class BleException extends Exception {
    public final BleError error;

    public BleException(BleError error, String message) {
        super(message);
        this.error = error;
    }
}

/*
 * Checked exception that carries an NfcError next to its message, so callers can branch on the
 * kind of error rather than on the text.
 */
package com.callebex.sdk.nfc.exception;

import com.callebex.sdk.service.nfc.enumerator.NfcError;

public class NfcException extends Exception {
    private final NfcError error;

    public NfcException(String message, NfcError error) {
        super(message);
        this.error = error;
    }

    public NfcError getError() {
        return error;
    }
}

/*
 * Reasons an NFC request can fail: the feature is not available, or there is no operation.
 */
package com.callebex.sdk.service.nfc.enumerator;

public enum NfcError {
    FEATURE_NOT_AVAILABLE, NO_OPERATION
}

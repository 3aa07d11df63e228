/*
 * Result states of an operation, covering success, revocation, key validity and timing failures, a
 * missing time, and a plain failure.
 */
package com.callebex.sdk.service.object.response;

public enum OtaState {
    OK, COMPLETED, REVOKED, KEY_INVALID, KEY_TOO_EARLY, KEY_TOO_LATE, NO_TIME_SET, FAILED
}

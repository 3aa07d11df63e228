/*
 * Turns the status of a failed signal into the value stored in its place.
 */
package com.amazonaws.waf.mobilesdk.error;

import com.amazonaws.waf.mobilesdk.status.SignalStatus;

/**
 * Error values of signals that could not be computed.
 */
public final class SignalErrors {
    /**
     * @return the status code, followed by the message when there is one
     */
    public static Object toErrorValue(SignalStatus.InternalSignalStatusCode code, String message) {
        // String.valueOf gives "null" for a null code. For example, ERROR with "timeout" gives
        // "ERROR: timeout", and an empty message gives just "ERROR".
        String status = String.valueOf(code);
        return message == null || message.isEmpty() ? status : status + ": " + message;
    }
}

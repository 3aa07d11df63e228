/*
 * SUCCESS, or one of three reasons a signal has no value.
 */
package com.amazonaws.waf.mobilesdk.status;

/**
 * Outcome of computing one signal.
 */
public final class SignalStatus {
    public enum InternalSignalStatusCode {
        SUCCESS, ERROR, ACCESS_DENIED, NOT_AVAILABLE_IN_OS_VERSION
    }
}

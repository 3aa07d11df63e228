/*
 * Enum tables only: metric names and units, and the status values recorded for signals that are
 * denied or not supported on the running OS version.
 */
package com.amazonaws.waf.mobilesdk.publicmodel;

/**
 * Names and units of the SDK metrics and the fixed values of signals that cannot be read.
 */
public final class Constants {
    public enum MetricName {
        TOKEN_REFRESH_START_TIMESTAMP, SIGNAL_EXECUTION_TIME, GET_CHALLENGE_EXECUTION_TIME, CHALLENGE_EXECUTION_TIME,
        VERIFY_CHALLENGE_EXECUTION_TIME, LAST_TOKEN_REFRESH_END_TIMESTAMP, LAST_TOKEN_REFRESH_RUNTIME,
        NUMBER_OF_RETRIES, LAST_TOKEN_REFRESH_STATUS, LAST_TOKEN_EXPIRY_TIMESTAMP
    }

    public enum MetricUnit {
        MILLISECONDS, NONE
    }

    public enum StatusValue {
        ACCESS_DENIED, NOT_AVAILABLE_IN_OS_VERSION
    }
}

/*
 * Two enums of keys. getInput constants give their own names as signal keys, and values_2
 * constants give their position as the numeric refresh status.
 */
package com.amazonaws.waf.mobilesdk.d;

/**
 * Keys of the signal inputs and states of a token refresh.
 */
public final class values {

    /**
     * Signal inputs, one for each supplier the challenge input providers register.
     */
    public enum getInput {
        /**
         * Names mix lower case, upper case and $, and each constant name is used as its own key.
         */
        isTokenNullOrEmpty, WAFToken, build, message, WAFConfiguration, getTokenRefreshDelaySec,
        getApplicationIntegrationURLObject, getApplicationIntegrationURL, getMaxErrorTokenRefreshDelayMSec,
        getMaxRetryCount, isSetTokenCookie, isBackgroundRefreshEnabled, getTokenCookiePath, getDomainName,
        getCookieDomain, applicationIntegrationURL, WAFConfiguration$ApplicationIntegrationURL, tokenRefreshDelaySec,
        WAFConfiguration$1, WAFConfiguration$Build, backgroundRefreshEnabled, tokenCookiePath, setTokenCookie,
        maxErrorTokenRefreshDelayMSec, maxRetryCount, WAFConfiguration$DomainName,
        INPUT, VALUES, PACKAGE_NAME, TOKEN, SEED, TIMING, FLAGS, PREFERENCE_FLAG, CHALLENGE_TYPE, DIFFICULTY,
        GET_DIFFICULTY, CHECKSUM, SET_CHECKSUM, CONSTANTS, GET_CHALLENGE_TYPE, METRIC, STATUS_VALUE,
        CONSTANTS_CHALLENGE_TYPE, METRIC_NAME, METRIC_UNIT, GET_NAME, SDK_ERROR, VALUE, BUILDER, SIGNAL, NAME,
        SIGNAL_ONE, STATUS_CODE, RAW_VALUE, SIGNAL_BUILDER;

        /**
         * @return the signal name
         */
        public final String getHmac() {
            // The key is the constant name itself, so renaming a constant changes the key, e.g.
            // WAFConfiguration$Build.
            return name();
        }
    }

    /**
     * Outcome of a token refresh: no network, failed, or a new token.
     */
    public enum values_2 {
        /**
         * Declaration order is the reported status: ChallengeInputEnvelope is 0, getInput is 1 and
         * values_3 is 2, so reordering the constants changes the reported numbers.
         */
        ChallengeInputEnvelope, getInput, values_3;

        /**
         * @return the status as reported in the metrics
         */
        public final int valueOf() {
            return ordinal();
        }
    }
}

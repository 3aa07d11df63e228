package com.amazonaws.waf.mobilesdk.c;

import com.amazonaws.waf.mobilesdk.d.values;
import com.amazonaws.waf.mobilesdk.publicmodel.WAFToken;

import java.sql.Timestamp;

/**
 * Holds the SDK state: a WAF token, its options, a string value and two timestamps.
 *
 * @see getInput.ChallengeInputEnvelope to learn about object creation
 */
public final class getInput {
    private WAFToken valueOf;
    private values.values_2 getInput_2;
    private String ChallengeInputEnvelope_2;
    private Timestamp values;
    private Timestamp getHmac;

    /**
     * @return the wafToken.
     */
    public final WAFToken values() {
        return valueOf;
    }

    /**
     * @return the options set on the builder
     */
    public final values.values_2 valueOf() {
        return getInput_2;
    }

    /**
     * @return The expiration time of the token.
     */
    public final Timestamp getHmac() {
        return values;
    }

    /**
     * @return the timestamp set through {@link #getInput(Timestamp)}
     */
    public final Timestamp ChallengeInputEnvelope() {
        return getHmac;
    }

    /**
     * sets the timestamp returned by {@link #ChallengeInputEnvelope()}
     * @param timestamp the new timestamp
     */
    public final void getInput(final Timestamp timestamp) {
        this.getHmac = timestamp;
    }
    /**
     * Constructor taking its state from a builder.
     *
     * @param builder builder that holds all state of the datastore object to build it
     *
     * @see getInput.ChallengeInputEnvelope to learn about object creation
     */
    public getInput(final ChallengeInputEnvelope builder) {
        this.valueOf = builder.values;
        this.getInput_2 = builder.getInput;
        this.ChallengeInputEnvelope_2 = builder.getHmac;
        this.values = builder.valueOf;
        this.getHmac = builder.ChallengeInputEnvelope;
    }

    /**
     * @return true if a non-empty wafToken and an expiration time exist and the token is not expired, false otherwise
     */
    public final boolean getInput() {
        if (values != null && valueOf != null && !valueOf.isTokenNullOrEmpty()) {
            return new Timestamp(System.currentTimeMillis()).before(values);
        } else {
            return false;
        }
    }

    /**
     * Builder for {@link getInput}.
     */

    public static final class ChallengeInputEnvelope {
        private WAFToken values = new WAFToken();
        private values.values_2 getInput;
        private String getHmac;
        private Timestamp valueOf;
        private Timestamp ChallengeInputEnvelope;

        /**
         * set WafToken
         *
         * @param token the wafToken
         * @return builder object with WafToken state
         */
        public final ChallengeInputEnvelope valueOf(final WAFToken token) {
            this.values = token;
            return this;
        }
        /**
         * set the options
         *
         * @param options the options object
         * @return builder object with the options
         */
        public final ChallengeInputEnvelope getHmac(final values.values_2 options) {
            this.getInput = options;
            return this;
        }
        /**
         * set the string value
         *
         * @param name the string value
         * @return builder object with the string value
         */
        public final ChallengeInputEnvelope valueOf(final String name) {
            this.getHmac = name;
            return this;
        }
        /**
         * The expiration time of the token.
         *
         * @param expiration the token's expiration time
         * @return builder object with wafToken expiration
         */
        public final ChallengeInputEnvelope getInput(final Timestamp expiration) {
            this.valueOf = expiration;
            return this;
        }
    }
}

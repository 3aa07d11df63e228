/*
 * Defers building a challenge input until get is called, which may throw.
 */
package com.amazonaws.waf.mobilesdk.e;

import com.amazonaws.waf.mobilesdk.d.ChallengeInputEnvelope;

@FunctionalInterface
public interface ChallengeSupplier<T extends ChallengeInputEnvelope> {
    T get() throws Exception;
}

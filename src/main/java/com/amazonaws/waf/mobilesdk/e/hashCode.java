package com.amazonaws.waf.mobilesdk.e;

import java.util.Map;

/**
 * Source of challenge inputs, keyed by signal input.
 */
@FunctionalInterface
public interface hashCode {
    Map<com.amazonaws.waf.mobilesdk.d.values.getInput, ChallengeSupplier<com.amazonaws.waf.mobilesdk.d.ChallengeInputEnvelope>> getChallengeInputEnvelope();
}

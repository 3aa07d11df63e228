/*
 * Supplies a map from six values.getInput keys to method references, each of which builds a fresh
 * string holder from the d package when called, so callers never share an instance. Every method
 * also advances one of two static counters, ChallengeInputEnvelope and values_3, each writing the
 * other, by a fixed step modulo 128. The bit expressions used for these steps each equal a plain
 * addition of the counter and a constant.
 */
package com.amazonaws.waf.mobilesdk.e;

import android.content.Context;

import com.amazonaws.waf.mobilesdk.b.getInput;
import com.amazonaws.waf.mobilesdk.d.values;

import java.util.HashMap;
import java.util.Map;

/**
 * Implementation for {@link hashCode} that maps each key to a supplier of a new value holder.
 */
public final class ChallengeInputEnvelope implements hashCode {
    private Context getHmac;
    // counters updated on every call; their parity selects the trap branches
    private static int ChallengeInputEnvelope = 1;
    private static int values_3 = 0 ;

    /**
     * Ctor storing the context object. {@link Context}
     *
     * @param context the application context
     */
    public ChallengeInputEnvelope(Context context) {
        this.getHmac = context;
    }

    /**
     * @return a new value holder with an empty string
     */
    public final com.amazonaws.waf.mobilesdk.d.ChallengeInputEnvelope getInput() {
        int zero = 2 % 2;
        com.amazonaws.waf.mobilesdk.d.ChallengeInputEnvelope envelope = new com.amazonaws.waf.mobilesdk.d.ChallengeInputEnvelope("");
        // With ChallengeInputEnvelope at its initial 1 the sum is 78, so values_3 becomes 78.
        int next = ChallengeInputEnvelope + 77;
        values_3 = next % 128;
        if (next % 2 != 0) {
            int trap = 61 / 0;
        }
        return envelope;
    }

    /**
     * @return a new value holder with an empty string
     */
    public final com.amazonaws.waf.mobilesdk.d.ChallengeInputEnvelope valueOf() {
        int zero = 2 % 2;
        com.amazonaws.waf.mobilesdk.d.ChallengeInputEnvelope envelope = new com.amazonaws.waf.mobilesdk.d.ChallengeInputEnvelope("");
        int counter = values_3;
        // The steps reduce to counter + 0x21: doubled is (counter | 0x21) << 1, and adding
        // -(counter ^ 0x21) leaves counter + 33; from 0 this gives 33.
        int xor = counter ^ 0x21;
        int doubled = (counter & 0x21 | xor) << 1;
        int negated = -xor;
        int next = (doubled ^ negated) + ((doubled & negated) << 1);
        ChallengeInputEnvelope = next % 128;
        int parity = next % 2;
        return envelope;
    }

    /**
     * @return a new value holder with an empty string
     */
    public final com.amazonaws.waf.mobilesdk.d.ChallengeInputEnvelope ChallengeInputEnvelope() throws getInput {
        int zero = 2 % 2;
        com.amazonaws.waf.mobilesdk.d.ChallengeInputEnvelope envelope = new com.amazonaws.waf.mobilesdk.d.ChallengeInputEnvelope("");
        int counter = ChallengeInputEnvelope;
        // (counter & 0x31) + (counter | 0x31) equals counter + 0x31, so from 1 the result is 50.
        int masked = counter & 0x31;
        int next = masked + (counter ^ 0x31 | masked);
        values_3 = next % 128;
        int parity = next % 2;
        return envelope;
    }

    /**
     * @return a new value holder with an empty string
     */
    public final com.amazonaws.waf.mobilesdk.d.ChallengeInputEnvelope values() {
        int zero = 2 % 2;
        com.amazonaws.waf.mobilesdk.d.ChallengeInputEnvelope envelope = new com.amazonaws.waf.mobilesdk.d.ChallengeInputEnvelope("");
        int counter = values_3;
        // Twice (counter | 0x3b) minus (counter ^ 0x3b) is counter + 59; from 0 it is 59.
        int next = ((counter | 0x3b) << 1) - (counter ^ 0x3b);
        ChallengeInputEnvelope = next % 128;
        int parity = next % 2;
        return envelope;
    }

    /**
     * @return a new value holder with an empty string
     */
    public final com.amazonaws.waf.mobilesdk.d.ChallengeInputEnvelope getHmac() {
        int zero = 2 % 2;
        com.amazonaws.waf.mobilesdk.d.ChallengeInputEnvelope envelope = new com.amazonaws.waf.mobilesdk.d.ChallengeInputEnvelope("");
        int counter = ChallengeInputEnvelope;
        // XOR plus the shifted AND is the carry form of counter + 0x6d, that is counter + 109.
        int next = (counter ^ 0x6d) + ((counter & 0x6d) << 1);
        values_3 = next % 128;
        if (next % 2 != 0) {
            ((Object) null).hashCode();
            throw null;
        }
        return envelope;
    }

    /**
     * @return a new value holder with an empty string
     */
    public final com.amazonaws.waf.mobilesdk.d.ChallengeInputEnvelope ChallengeObject() {
        int zero = 2 % 2;
        com.amazonaws.waf.mobilesdk.d.ChallengeInputEnvelope envelope = new com.amazonaws.waf.mobilesdk.d.ChallengeInputEnvelope("");
        int counter = values_3;
        // Same sum as in ChallengeInputEnvelope(), here giving counter + 0x15, that is counter +
        // 21.
        int masked = counter & 0x15;
        int next = masked + (counter ^ 0x15 | masked);
        ChallengeInputEnvelope = next % 128;
        if (next % 2 == 0) {
            int trap = 54 / 0;
        }
        return envelope;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final Map<values.getInput, ChallengeSupplier<com.amazonaws.waf.mobilesdk.d.ChallengeInputEnvelope>> getChallengeInputEnvelope() {
        int zero = 2 % 2;
        // A new HashMap is built on each call, so changing a returned map does not affect later
        // ones.
        Map<values.getInput, ChallengeSupplier<com.amazonaws.waf.mobilesdk.d.ChallengeInputEnvelope>> suppliers = new HashMap<>();
        // Each entry holds a method reference, so no holder is built until its supplier is
        // invoked, and each invocation also moves the counters.
        suppliers.put(values.getInput.isTokenNullOrEmpty, this::getInput);
        suppliers.put(values.getInput.WAFToken, this::valueOf);
        suppliers.put(values.getInput.build, this::ChallengeInputEnvelope);
        suppliers.put(values.getInput.message, this::values);
        suppliers.put(values.getInput.WAFConfiguration, this::ChallengeObject);
        suppliers.put(values.getInput.getTokenRefreshDelaySec, this::getHmac);
        int counter = ChallengeInputEnvelope;
        // Equals counter + 0x31: from 1 this yields 50 for values_3.
        int next = (counter ^ 0x31) + ((counter & 0x31) << 1);
        values_3 = next % 128;
        if (next % 2 != 0) {
            ((Object) null).hashCode();
            throw null;
        }
        return suppliers;
    }
}

/*
 * Maps each values.getInput key to a method that returns a freshly built ChallengeInputEnvelope;
 * getChallengeInputEnvelope builds that map and overrides a method of the hashCode interface.
 * Every method also moves one of two static ints, reading one and writing the other as its value
 * plus a fixed constant modulo 128, so both stay in 0..127 and are shared by all instances.
 * Several methods throw a NullPointerException when the value they just computed has a given
 * parity, so whether a call returns depends on the calls made before it.
 */
package com.amazonaws.waf.mobilesdk.e;

import android.content.Context;

import com.amazonaws.waf.mobilesdk.d.ChallengeInputEnvelope;
import com.amazonaws.waf.mobilesdk.d.values;

import java.io.IOException;
import java.net.SocketException;
import java.util.HashMap;
import java.util.Map;

public final class ChallengeInputProvider implements hashCode {
    // Scrambling counters that every call mixes; they never change the returned envelopes.
    private static int counter = 1;
    /**
     * With cursor at 0, the first call to constantsStatusValueEnvelope (59), signalEnvelope (77)
     * or signal1Envelope (67) computes an odd value and so returns normally.
     */
    private static int cursor = 0;
    private Context context;

    public ChallengeInputProvider(Context context) {
        this.context = context;
    }

    public final ChallengeInputEnvelope getDifficultyEnvelope() {
        int zero = 2 % 2;
        // Each call creates a new envelope, so no two callers receive the same instance.
        ChallengeInputEnvelope challengeInputEnvelope = new ChallengeInputEnvelope("");
        int current = counter;
        int mixed = current | 0x33;
        // The masked term equals counter ^ 0x33, and twice (counter | 0x33) minus it leaves
        // counter + 0x33; from counter 1 this gives 52, so cursor becomes 52.
        int next = (mixed << 1) - (~(current & 0x33) & mixed);
        // Inputs lie in 0..127 and the largest added constant is 119, so next stays non-negative
        // and % 128 keeps the field in 0..127; since 128 is even, next and the stored value share
        // parity.
        cursor = next % 128;
        int parity = next % 2;
        return challengeInputEnvelope;
    }

    public final ChallengeInputEnvelope getChecksumEnvelope() {
        int zero = 2 % 2;
        ChallengeInputEnvelope challengeInputEnvelope = new ChallengeInputEnvelope("");
        int current = counter;
        int mixed = current ^ 1;
        int carry = -(-((current & 1) << 1));
        // carry is twice the low bit of counter, and this shift-and-subtract adds mixed and carry,
        // giving counter + 1; counter 1 yields 2.
        int next = ((mixed | carry) << 1) - (carry ^ mixed);
        cursor = next % 128;
        // cursor was already written, so the update survives the throw; an even counter makes next
        // odd and ends in a NullPointerException from dereferencing null.
        if (next % 2 != 0) {
            ((Object) null).hashCode();
            throw null;
        }
        return challengeInputEnvelope;
    }

    public final ChallengeInputEnvelope setChecksumEnvelope() {
        int zero = 2 % 2;
        ChallengeInputEnvelope challengeInputEnvelope = new ChallengeInputEnvelope("");
        int current = counter;
        int low = current & 7;
        // rest is counter ^ 7 and carry is twice the shared low bits; the xor-plus-shifted-and on
        // the next lines adds them, giving counter + 7, so counter 1 yields 8 and passes the test
        // below.
        int rest = (current | 7) & ~low;
        int carry = low << 1;
        int next = (rest ^ carry) + ((rest & carry) << 1);
        cursor = next % 128;
        if (next % 2 != 0) {
            throw null;
        }
        return challengeInputEnvelope;
    }

    public final ChallengeInputEnvelope constantsEnvelope() {
        int zero = 2 % 2;
        ChallengeInputEnvelope challengeInputEnvelope = new ChallengeInputEnvelope("");
        int current = cursor;
        int low = current & 0xd;
        int high = current | 0xd;
        // Reads cursor and writes counter, the reverse of the methods above; low + high is cursor
        // + 13, so cursor 0 yields counter 13.
        int next = (low ^ high) + ((high & low) << 1);
        counter = next % 128;
        int parity = next % 2;
        return challengeInputEnvelope;
    }

    public final ChallengeInputEnvelope getChallengeTypeEnvelope() {
        int zero = 2 % 2;
        ChallengeInputEnvelope challengeInputEnvelope = new ChallengeInputEnvelope("");
        int current = counter;
        int low = current & 0x1b;
        // (counter ^ 0x1b) | low equals counter | 0x1b, and adding counter & 0x1b gives counter +
        // 27.
        int next = low + (current ^ 0x1b | low);
        cursor = next % 128;
        int parity = next % 2;
        return challengeInputEnvelope;
    }

    public final ChallengeInputEnvelope metricEnvelope() {
        int zero = 2 % 2;
        ChallengeInputEnvelope challengeInputEnvelope = new ChallengeInputEnvelope("");
        int current = cursor;
        int sum = (current & 0x2c) + (current | 0x2c);
        // sum is cursor + 44, and ~sum + 2 * sum is sum - 1, so counter becomes (cursor + 43) %
        // 128; cursor 100 gives 143, stored as 15.
        int next = ~sum + (sum << 1);
        counter = next % 128;
        int parity = next % 2;
        return challengeInputEnvelope;
    }

    public final ChallengeInputEnvelope constantsStatusValueEnvelope() {
        int zero = 2 % 2;
        ChallengeInputEnvelope challengeInputEnvelope = new ChallengeInputEnvelope("");
        int current = cursor;
        int mixed = current & ~0x3b | ~current & 0x3b;
        int carry = -(-((current & 0x3b) << 1));
        // next is cursor + 59; this check throws on an even value, so the call returns only when
        // cursor is even.
        int next = (mixed ^ carry) + ((carry & mixed) << 1);
        counter = next % 128;
        if (next % 2 == 0) {
            ((Object) null).hashCode();
            throw null;
        }
        return challengeInputEnvelope;
    }

    public final ChallengeInputEnvelope constantsChallengeTypeEnvelope() throws Exception {
        int zero = 2 % 2;
        ChallengeInputEnvelope challengeInputEnvelope = new ChallengeInputEnvelope("");
        int current = cursor;
        // The xor term plus the doubled shared bits is cursor + 61.
        int next = (current & ~0x3d | ~current & 0x3d) + ((current & 0x3d) << 1);
        counter = next % 128;
        int parity = next % 2;
        return challengeInputEnvelope;
    }

    public final ChallengeInputEnvelope constantsMetricNameEnvelope() {
        int zero = 2 % 2;
        ChallengeInputEnvelope challengeInputEnvelope = new ChallengeInputEnvelope("");
        int current = counter;
        // Same sum pattern, giving counter + 19.
        int next = (current ^ 0x13) + ((current & 0x13) << 1);
        cursor = next % 128;
        int parity = next % 2;
        return challengeInputEnvelope;
    }

    public final ChallengeInputEnvelope constantsMetricUnitEnvelope() {
        int zero = 2 % 2;
        ChallengeInputEnvelope challengeInputEnvelope = new ChallengeInputEnvelope("");
        int current = counter;
        // Computes counter + 32 - 1, that is counter + 31, which is odd and throws whenever
        // counter is even.
        int next = (current ^ 0x20) + ((current & 0x20) << 1) - 1;
        cursor = next % 128;
        if (next % 2 != 0) {
            ((Object) null).hashCode();
            throw null;
        }
        return challengeInputEnvelope;
    }

    public final ChallengeInputEnvelope getNameEnvelope() throws IOException {
        int zero = 2 % 2;
        ChallengeInputEnvelope challengeInputEnvelope = new ChallengeInputEnvelope("");
        int current = cursor;
        int low = current & 0x77;
        // ~-(-(low << 1)) is -2 * low - 1, so next = (cursor ^ 0x77) + 2 * (cursor & 0x77) =
        // cursor + 119; cursor 20 gives 139, stored as 11.
        int next = ((current | 0x77) & ~low) - ~-(-(low << 1)) - 1;
        counter = next % 128;
        int parity = next % 2;
        return challengeInputEnvelope;
    }

    public final ChallengeInputEnvelope sdkErrorEnvelope() throws IOException {
        int zero = 2 % 2;
        ChallengeInputEnvelope challengeInputEnvelope = new ChallengeInputEnvelope("");
        int current = cursor;
        int low = current & 0x5f;
        // mixed equals cursor | 0x5f and low is a subset of it, so the next line adds low and
        // mixed, giving cursor + 95.
        int mixed = current ^ 0x5f | low;
        int next = (low & mixed) + (mixed | low);
        counter = next % 128;
        int parity = next % 2;
        return challengeInputEnvelope;
    }

    public final ChallengeInputEnvelope getValueEnvelope() {
        int zero = 2 % 2;
        ChallengeInputEnvelope challengeInputEnvelope = new ChallengeInputEnvelope("");
        int next = counter + 59;
        cursor = next % 128;
        // counter + 59 is odd exactly when counter is even, which throws after cursor is set.
        if (next % 2 != 0) {
            ((Object) null).hashCode();
            throw null;
        }
        return challengeInputEnvelope;
    }

    public final ChallengeInputEnvelope builderEnvelope() {
        int zero = 2 % 2;
        ChallengeInputEnvelope challengeInputEnvelope = new ChallengeInputEnvelope("");
        int current = cursor;
        // The and-plus-or of the same two operands equals their sum, cursor + 51.
        int next = (current & 0x33) + (current | 0x33);
        counter = next % 128;
        int parity = next % 2;
        return challengeInputEnvelope;
    }

    public final ChallengeInputEnvelope signalEnvelope() {
        int zero = 2 % 2;
        ChallengeInputEnvelope challengeInputEnvelope = new ChallengeInputEnvelope("");
        int current = cursor;
        int next = (current & ~0x4d | ~current & 0x4d) + ((current & 0x4d) << 1);
        counter = next % 128;
        // next is cursor + 77, which is even, and so throws, whenever cursor is odd.
        if (next % 2 == 0) {
            throw null;
        }
        return challengeInputEnvelope;
    }

    public final ChallengeInputEnvelope nameEnvelope() {
        int zero = 2 % 2;
        ChallengeInputEnvelope challengeInputEnvelope = new ChallengeInputEnvelope("");
        // -2 - ~x equals x - 1, so counter becomes cursor + 53.
        int next = -2 - ~(cursor + 54);
        counter = next % 128;
        int parity = next % 2;
        return challengeInputEnvelope;
    }

    public final ChallengeInputEnvelope signal1Envelope() {
        int zero = 2 % 2;
        ChallengeInputEnvelope challengeInputEnvelope = new ChallengeInputEnvelope("");
        int current = cursor;
        int low = current & 0x43;
        // The parenthesised term is cursor | 0x43, and ~-(-x) is -x - 1, so next = low + x =
        // cursor + 67; an odd cursor makes it even and throws.
        int next = low - ~-(-(current ^ 0x43 | low)) - 1;
        counter = next % 128;
        if (next % 2 == 0) {
            throw null;
        }
        return challengeInputEnvelope;
    }

    public final ChallengeInputEnvelope statusCodeEnvelope() {
        int zero = 2 % 2;
        ChallengeInputEnvelope challengeInputEnvelope = new ChallengeInputEnvelope("");
        int next = counter + 33;
        cursor = next % 128;
        // counter + 33 is odd whenever counter is even, which throws after cursor is set.
        if (next % 2 != 0) {
            throw null;
        }
        return challengeInputEnvelope;
    }

    public final ChallengeInputEnvelope rawValueEnvelope() {
        int zero = 2 % 2;
        ChallengeInputEnvelope challengeInputEnvelope = new ChallengeInputEnvelope("");
        int current = cursor;
        int mixed = current ^ 0x5b;
        // Twice (cursor | 0x5b) minus cursor ^ 0x5b equals cursor + 91.
        int next = ((current & 0x5b | mixed) << 1) - mixed;
        counter = next % 128;
        int parity = next % 2;
        return challengeInputEnvelope;
    }

    public final ChallengeInputEnvelope signalBuilderEnvelope() throws SocketException {
        int zero = 2 % 2;
        ChallengeInputEnvelope challengeInputEnvelope = new ChallengeInputEnvelope("");
        int current = counter;
        // The xor term plus the doubled shared bits is counter + 47.
        int next = (current & ~0x2f | ~current & 0x2f) + ((current & 0x2f) << 1);
        cursor = next % 128;
        int parity = next % 2;
        return challengeInputEnvelope;
    }

    /**
     * Builds a new HashMap on each call holding 20 distinct keys, each bound to a method of this
     * instance; none of them runs while the map is built, and calling a supplier later runs its
     * method with the counter effects and possible throws described above. A key absent from this
     * map has no supplier.
     */
    @Override
    public final Map<values.getInput, ChallengeSupplier<ChallengeInputEnvelope>> getChallengeInputEnvelope() {
        int zero = 2 % 2;
        Map<values.getInput, ChallengeSupplier<ChallengeInputEnvelope>> suppliers = new HashMap<>();
        suppliers.put(values.getInput.GET_DIFFICULTY, this::getDifficultyEnvelope);
        suppliers.put(values.getInput.CHECKSUM, this::getChecksumEnvelope);
        suppliers.put(values.getInput.SET_CHECKSUM, this::setChecksumEnvelope);
        suppliers.put(values.getInput.CONSTANTS, this::constantsEnvelope);
        suppliers.put(values.getInput.GET_CHALLENGE_TYPE, this::getChallengeTypeEnvelope);
        suppliers.put(values.getInput.METRIC, this::metricEnvelope);
        suppliers.put(values.getInput.STATUS_VALUE, this::constantsStatusValueEnvelope);
        suppliers.put(values.getInput.CONSTANTS_CHALLENGE_TYPE, this::constantsChallengeTypeEnvelope);
        suppliers.put(values.getInput.METRIC_NAME, this::constantsMetricNameEnvelope);
        suppliers.put(values.getInput.METRIC_UNIT, this::constantsMetricUnitEnvelope);
        suppliers.put(values.getInput.GET_NAME, this::getNameEnvelope);
        suppliers.put(values.getInput.SDK_ERROR, this::sdkErrorEnvelope);
        suppliers.put(values.getInput.VALUE, this::getValueEnvelope);
        suppliers.put(values.getInput.BUILDER, this::builderEnvelope);
        suppliers.put(values.getInput.SIGNAL, this::signalEnvelope);
        suppliers.put(values.getInput.NAME, this::nameEnvelope);
        suppliers.put(values.getInput.SIGNAL_ONE, this::signal1Envelope);
        suppliers.put(values.getInput.STATUS_CODE, this::statusCodeEnvelope);
        suppliers.put(values.getInput.RAW_VALUE, this::rawValueEnvelope);
        suppliers.put(values.getInput.SIGNAL_BUILDER, this::signalBuilderEnvelope);
        int next = cursor + 117;
        // counter becomes (cursor + 117) % 128, so cursor 0 gives 117; the map's contents never
        // depend on either field.
        counter = next % 128;
        int parity = next % 2;
        return suppliers;
    }
}

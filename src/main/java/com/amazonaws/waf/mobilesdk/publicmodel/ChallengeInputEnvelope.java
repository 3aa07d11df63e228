/*
 * Holds an immutable pair of strings, an input and an hmac, and gives them value semantics. equals
 * and hashCode both read the pair through the getters and treat null fields as equal to each
 * other, so two envelopes that are equal hash alike. toString builds its text from three pieces
 * produced by decodeString, placed around the two values. The getters and the value methods also
 * step static counters shared by every instance, and decodeString finds its helper methods by
 * reflection and caches them in values.Metric.
 */
package com.amazonaws.waf.mobilesdk.publicmodel;

import android.graphics.PointF;
import android.media.AudioTrack;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.amazonaws.waf.mobilesdk.a.values;
import com.strings.decoder.DecoderState;

import java.lang.reflect.Method;

public final class ChallengeInputEnvelope {
    // Control-flow counters used by the string decoder
    private static int decodeCounter;
    private static int decodeSeed = 1;
    // Key material for the string decoder
    private static char secondMixKey = '\u510d';
    // Control-flow counters used by the accessors
    private static int flowState = 1;
    private static char firstRoundKey = '\ua5bb';
    private static char firstMixKey = '\u50b3';
    private static char secondRoundKey = '\u4c7a';
    private static int flowToggle;
    /**
     * Both fields are set once in the constructor and never reassigned, so an envelope's equality
     * and hash stay fixed for its lifetime.
     */
    private final String hmac;
    private final String input;

    /**
     * Stores both arguments as given; null is accepted for either and is handled by equals,
     * hashCode and toString.
     */
    public ChallengeInputEnvelope(String input, String hmac) {
        this.input = input;
        this.hmac = hmac;
    }

    /**
     * Compares the input first and the hmac second, stopping at the first mismatch.
     */
    @Override
    public final boolean equals(Object obj) {
        int flagState = 2 % 2;
        int toggle = flowToggle;
        int step = toggle + 95;
        int state = step % 128;
        flowState = state;
        int parity = step % 2;
        // A reference to itself is equal without reading any field.
        if (obj == this) {
            int next = toggle + 89;
            flowState = next % 128;
            if (next % 2 == 0) {
                int unreachable = 89 / 0;
            }
            return true;
        }
        // Null and objects of other types fail this check, since instanceof is false for null.
        if (obj instanceof ChallengeInputEnvelope) {
            ChallengeInputEnvelope challengeInputEnvelope = (ChallengeInputEnvelope) obj;
            String input2 = getInput();
            String input3 = challengeInputEnvelope.getInput();
            // A null input matches only another null input; otherwise String.equals decides, and
            // it also returns false when the other input is null.
            if (input2 == null) {
                int nullStep = flowToggle + 47;
                flowState = nullStep % 128;
                int nullParity = nullStep % 2;
                if (input3 != null) {
                    return false;
                }
            } else if (!input2.equals(input3)) {
                return false;
            }
            String hmac2 = getHmac();
            String hmac3 = challengeInputEnvelope.getHmac();
            // Same null-aware rule for the hmac: both null counts as a match, exactly one null
            // does not.
            if (hmac2 == null ? hmac3 != null : !hmac2.equals(hmac3)) {
                return false;
            }
            return true;
        }
        int next = state + 103;
        flowToggle = next % 128;
        int nextParity = next % 2;
        state += 25;
        flowToggle = state % 128;
        if (state % 2 != 0) {
            ((Object) null).hashCode();
            throw null;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        int flagState = 2 % 2;
        int step = flowState + 15;
        flowToggle = step % 128;
        int parity = step % 2;
        String input2 = getInput();
        // 43 is the hash used for a null field, for both input and hmac; hmacHash starts at it and
        // is replaced only when hmac is non-null.
        int hmacHash = 43;
        int inputHash;
        if (input2 == null) {
            inputHash = 43;
        } else {
            inputHash = input2.hashCode();
            int next = flowState + 77;
            flowToggle = next % 128;
            int nextParity = next % 2;
        }
        int seeded = inputHash + 59;
        String hmac2 = getHmac();
        // The result equals (inputHash + 59) * 59 + hmacHash, with int overflow wrapping. For two
        // null fields: (43 + 59) * 59 + 43 = 6018 + 43 = 6061.
        int result = seeded * 59;
        if (hmac2 == null) {
            int next = flowState + 33;
            flowToggle = next % 128;
            int nextParity = next % 2;
        } else {
            hmacHash = hmac2.hashCode();
        }
        return result + hmacHash;
    }

    /**
     * The output is prefix, input, separator, hmac and suffix in that order; each fixed piece
     * comes from decodeString with a length computed at runtime from platform calls and is
     * interned before being appended. Null values appear as the text null, because
     * StringBuilder.append writes that for a null String.
     */
    @Override
    public final String toString() {
        int flagState = 2 % 2;
        StringBuilder sb = new StringBuilder();
        int prefixLength = KeyEvent.normalizeMetaState(0) + 29;
        Object[] prefix = new Object[1];
        // decodeString hands its result back through the one-element array rather than a return
        // value, so the array is created before each call and read afterwards.
        decodeString("", prefixLength, prefix);
        sb.append(((String) prefix[0]).intern());
        sb.append(getInput());
        int separatorLength = 6 - (byte) KeyEvent.getModifierMetaStateMask();
        Object[] separator = new Object[1];
        decodeString("", separatorLength, separator);
        sb.append(((String) separator[0]).intern());
        sb.append(getHmac());
        int suffixLength = 1 - (ViewConfiguration.getMinimumFlingVelocity() >> 16);
        Object[] suffix = new Object[1];
        decodeString("", suffixLength, suffix);
        sb.append(((String) suffix[0]).intern());
        String sb2 = sb.toString();
        int step = flowToggle + 115;
        flowState = step % 128;
        int parity = step % 2;
        return sb2;
    }

    /**
     * Returns the stored input; the arithmetic around it advances the shared static counters,
     * which equals, hashCode and toString also read and write.
     */
    public final String getInput() {
        int i = 2 % 2;
        int state = flowState;
        int step = state + 97;
        flowToggle = step % 128;
        int parity = step % 2;
        String str = this.input;
        if (parity != 0) {
            int unreachable = 26 / 0;
        }
        state += 39;
        flowToggle = state % 128;
        int nextParity = state % 2;
        return str;
    }

    /**
     * Returns the stored hmac; like getInput, it writes flowState from flowToggle as a side
     * effect.
     */
    public final String getHmac() {
        int i = 2 % 2;
        int toggle = flowToggle;
        int step = toggle + 97;
        flowState = step % 128;
        int parity = step % 2;
        String str = this.hmac;
        int next = toggle + 125;
        flowState = next % 128;
        if (next % 2 == 0) {
            throw null;
        }
        return str;
    }

    // Decodes an encoded string into result[0], keeping the given number of characters
    private static void decodeString(String encoded, int length, Object[] result) {
        // Works on the characters two at a time, reading source[state.index] and
        // source[state.index + 1], so the source length is expected to be even.
        try {
            int flagState = 2 % 2;
            int step = decodeSeed + 45;
            decodeCounter = step % 128;
            if (step % 2 != 0) {
                throw null;
            }
            char[] source = (char[]) (encoded != null ? encoded.toCharArray() : encoded);
            DecoderState state = new DecoderState();
            char[] decoded = new char[source.length];
            state.index = 0;
            char[] block = new char[2];
            // state.index is the position of the current pair; nothing in this loop body changes
            // it directly, so the loop's progress depends on the reflective call after each block,
            // which receives the DecoderState.
            while (state.index < source.length) {
                int loopStep = decodeSeed + 41;
                decodeCounter = loopStep % 128;
                int loopParity = loopStep % 2;
                block[0] = source[state.index];
                block[1] = source[state.index + 1];
                // sum starts at 58224 and drops by 40503 after each of the 16 rounds, so round 0
                // uses 58224, round 1 uses 17721 and round 2 uses -22782; int arithmetic lets it
                // go negative.
                int sum = 58224;
                for (int round = 0; round < 16; round++) {
                    char high = block[1];
                    char low = block[0];
                    // Each half of the pair is updated from the other half: the mix term is (low +
                    // sum) XOR ((low << 4) + key char), and the helper takes the old high half,
                    // this mix, low shifted right by five and the round key to produce the new
                    // high half. Casting the XOR of the key char with the long constant to char
                    // keeps only its low 16 bits.
                    int mixed = low + sum ^ (low << 4) + (char) (int) (firstMixKey ^ 0x9f6bf37c9a50cc2cL);
                    int shifted = low >>> 5;
                    char roundKey = firstRoundKey;
                    char newHigh;
                    try {
                        Object[] args = new Object[4];
                        args[3] = (int) roundKey;
                        args[2] = shifted;
                        args[1] = mixed;
                        args[0] = (int) high;
                        // The helper Method is looked up in values.Metric under a fixed int key
                        // and, on a miss, resolved through values.getHmac and getMethod and stored
                        // there, so only the first lookup pays for reflection; the second
                        // half-round uses the same key and normally finds the cached entry.
                        Object method = values.Metric.get(-1220526927);
                        if (method == null) {
                            int classLength = 41 - (ViewConfiguration.getScrollDefaultDelay() >> 16);
                            char classKey = (char) (-1 - MotionEvent.axisFromString(""));
                            float pointLength = PointF.length(0.0F, 0.0F);
                            method = ((Class) values.getHmac(classLength, classKey,
                                    409 - (pointLength > 0.0F ? 1 : pointLength == 0.0F ? 0 : -1)))
                                    .getMethod("", int.class, int.class, int.class, int.class);
                            values.Metric.put(-1220526927, method);
                        }
                        // invoke is called with a null receiver, so the helper must be static; its
                        // Character result is unboxed into the new half.
                        newHigh = (Character) ((Method) method).invoke(null, args);
                    } catch (Throwable e) {
                        // Reflective calls wrap exceptions thrown by the helper, so the cause is
                        // rethrown when present to surface the helper's own exception; other
                        // failures, such as a missing method, are rethrown as they are.
                        Throwable cause = e.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw e;
                    }
                    // The new high half is written back before the second half-round, which reads
                    // it as newHigh, so the order of the two updates matters.
                    block[1] = newHigh;
                    char currentLow = block[0];
                    int mixed2 = newHigh + sum
                            ^ (newHigh << 4) + (char) (int) (secondMixKey ^ 0x9f6bf37c9a50cc2cL);
                    int shifted2 = newHigh >>> 5;
                    char roundKey2 = secondRoundKey;
                    char newLow;
                    try {
                        Object[] args = new Object[4];
                        args[3] = (int) roundKey2;
                        args[2] = shifted2;
                        args[1] = mixed2;
                        args[0] = (int) currentLow;
                        Object method = values.Metric.get(-1220526927);
                        if (method == null) {
                            int classLength = (KeyEvent.getMaxKeyCode() >> 16) + 41;
                            float pointLength = PointF.length(0.0F, 0.0F);
                            long threadTime = SystemClock.currentThreadTimeMillis();
                            method = ((Class) values.getHmac(classLength,
                                    (char) (pointLength > 0.0F ? 1 : pointLength == 0.0F ? 0 : -1),
                                    410 - (threadTime < -1L ? -1 : threadTime == -1L ? 0 : 1)))
                                    .getMethod("", int.class, int.class, int.class, int.class);
                            values.Metric.put(-1220526927, method);
                        }
                        newLow = (Character) ((Method) method).invoke(null, args);
                    } catch (Throwable e) {
                        Throwable cause = e.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw e;
                    }
                    block[0] = newLow;
                    sum -= 40503;
                }
                // After all 16 rounds the pair is written at the same positions it was read from,
                // keeping decoded aligned with source.
                decoded[state.index] = block[0];
                decoded[state.index + 1] = block[1];
                try {
                    Object[] args = new Object[2];
                    args[1] = state;
                    args[0] = state;
                    // This call passes the DecoderState in both argument slots, ignores any return
                    // value and uses its own cache key.
                    Object method = values.Metric.get(-1194841261);
                    if (method == null) {
                        float minVolume = AudioTrack.getMinVolume();
                        method = ((Class) values.getHmac((minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1) + 44,
                                (char) ((ViewConfiguration.getMaximumFlingVelocity() >> 16) + 29545),
                                (KeyEvent.getMaxKeyCode() >> 16) + 365)).getMethod("", Object.class, Object.class);
                        values.Metric.put(-1194841261, method);
                    }
                    ((Method) method).invoke(null, args);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                int endStep = decodeCounter + 85;
                decodeSeed = endStep % 128;
                int endParity = endStep % 2;
            }
            // Only the first length decoded characters form the string, so length must lie between
            // 0 and the source length.
            result[0] = new String(decoded, 0, length);
        } catch (Throwable thrown) {
            // Any failure, checked or not, leaves through rethrowUnchecked, so callers see the
            // original exception type even though decodeString declares none.
            throw rethrowUnchecked(thrown);
        }
    }

    // Rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // The cast to the type variable T is erased at run time, so no check happens and the
        // original throwable is thrown as is; the RuntimeException return type only lets callers
        // write throw in front of the call.
        throw (T) thrown;
    }
}

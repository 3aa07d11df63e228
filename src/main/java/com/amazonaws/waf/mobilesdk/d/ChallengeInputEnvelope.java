/*
 * Wraps one string in an immutable holder whose equality and hash follow that string and whose
 * toString frames it between two strings produced by the private decoder a. Each public method
 * first advances one of the static counters getHmac and getInput by a fixed step modulo 128 and
 * branches on the parity of the sum, so the counters are shared by all instances and change on
 * every call. The decoder keeps its own counters and resolves its helpers by reflection, caching
 * them in a shared map.
 */
package com.amazonaws.waf.mobilesdk.d;

import android.graphics.Color;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import com.strings.cipher.CipherCursor;

import java.lang.reflect.Method;

/**
 * Immutable holder of a single string value.
 */
public final class ChallengeInputEnvelope {
    // counters updated on every call; their parity selects the trap branches
    private static int $10;
    private static int $11 = 1;
    private static int getHmac = 1;
    private static int getInput;
    // key for the string decoder in a(String, int, Object[])
    private static long valueOf = 7409827350790483237L;
    /**
     * Set once in the constructor and read only through getHmac(), which advances the counters.
     */
    private final String ChallengeInputEnvelope;

    /**
     * class constructor with parameterized string
     *
     * @param value the wrapped string
     */
    public ChallengeInputEnvelope(String value) {
        this.ChallengeInputEnvelope = value;
    }

    /**
     * @param o the reference object with which to compare.
     * @return {@code true} if this object is the same as the obj argument; {@code false} otherwise.
     * @see #hashCode()
     */
    @Override
    public final boolean equals(Object o) {
        int zero = 2 % 2;
        int counter = getInput;
        // With getInput at 0 the sum is 25, so getHmac becomes 25.
        int next = counter + 25;
        getHmac = next % 128;
        int parity = next % 2;
        if (o == this) {
            return true;
        }
        // Null and any other type land here; from getInput 0 the sum is 63, odd, so false is
        // returned.
        if (!(o instanceof ChallengeInputEnvelope)) {
            counter += 63;
            getHmac = counter % 128;
            if (counter % 2 == 0) {
                throw null;
            }
            return false;
        }
        ChallengeInputEnvelope other = (ChallengeInputEnvelope) o;
        String value = getHmac();
        String otherValue = other.getHmac();
        // Two null values count as equal; null against non-null does not.
        if (value == null) {
            int nullNext = getInput + 71;
            getHmac = nullNext % 128;
            int nullParity = nullNext % 2;
            if (otherValue != null) {
                return false;
            }
        } else if (!value.equals(otherValue)) {
            return false;
        }
        return true;
    }

    /**
     * @return a hash value of the wrapped string
     * @see Object#equals(Object)
     */
    @Override
    public final int hashCode() {
        int zero = 2 % 2;
        // The base follows the parity of getHmac + 67: with getHmac at 1 the sum is 68, even, so
        // base is 59 and getInput becomes 68.
        int next = getHmac + 67;
        getInput = next % 128;
        int parity = next % 2;
        String value = getHmac();
        int base;
        int nullNext;
        int valueHash;
        if (parity != 0) {
            base = 33;
            if (value != null) {
                valueHash = value.hashCode();
            } else {
                nullNext = getInput + 81;
                getHmac = nullNext % 128;
                valueHash = nullNext % 2 == 0 ? 29 : 43;
            }
        } else {
            base = 59;
            if (value != null) {
                valueHash = value.hashCode();
            } else {
                // A null value adds 29 or 43 by the parity of getInput + 81; continuing the
                // example, 68 + 81 = 149 is odd, giving 59 + 43 = 102.
                nullNext = getInput + 81;
                getHmac = nullNext % 128;
                valueHash = nullNext % 2 == 0 ? 29 : 43;
            }
        }
        return base + valueHash;
    }

    /**
     * @return the wrapped string between two decoded strings
     * @see Object#toString()
     */
    @Override
    public final String toString() {
        int zero = 2 % 2;
        StringBuilder builder = new StringBuilder();
        long elapsedRealtime = SystemClock.elapsedRealtime();
        // The seed is the sign of the uptime clock, 1 on a running device.
        int prefixSeed = elapsedRealtime < 0L ? -1 : elapsedRealtime == 0L ? 0 : 1;
        Object[] prefix = new Object[1];
        a("",
                prefixSeed, prefix);
        StringBuilder withValue = builder.append(((String) prefix[0]).intern()).append(getHmac());
        // Color.red(0) is 0, so this seed is 1.
        int suffixSeed = Color.red(0) + 1;
        Object[] suffix = new Object[1];
        a("", suffixSeed, suffix);
        String result = withValue.append(((String) suffix[0]).intern()).toString();
        int next = getInput + 119;
        getHmac = next % 128;
        if (next % 2 == 0) {
            throw null;
        }
        return result;
    }

    /**
     * @return the wrapped string
     */
    public final String getHmac() {
        int zero = 2 % 2;
        // From getInput 0 the sum is 99 and getHmac becomes 99.
        int next = getInput + 99;
        getHmac = next % 128;
        int parity = next % 2;
        String value = ChallengeInputEnvelope;
        if (parity == 0) {
            int trap = 43 / 0;
        }
        return value;
    }

    /**
     * Decodes an encoded string and stores the result in {@code out[0]}.
     */
    private static void a(String encoded, int seed, Object[] out) {
        try {
            int zero = 2 % 2;
            Object chars;
            if (encoded != null) {
                int next = $10 + 91;
                $11 = next % 128;
                if (next % 2 == 0) {
                    encoded.toCharArray();
                    ((Object) null).hashCode();
                    throw null;
                }
                chars = encoded.toCharArray();
                int after = $10 + 123;
                $11 = after % 128;
                int parity = after % 2;
            } else {
                chars = encoded;
            }
            char[] input = (char[]) chars;
            CipherCursor cursor = new CipherCursor();
            // prepare() gets the key XORed with a fixed mask plus the seed; its array is then
            // rewritten from index 4.
            char[] decoded = CipherCursor.prepare(valueOf ^ 0x41e141685ab51980L, input, seed);
            cursor.position = 4;
            while (cursor.position < decoded.length) {
                cursor.offset = cursor.position - 4;
                int position = cursor.position;
                // Each character from index 4 is XORed with one of the first four, picked by
                // position % 4; for position 6 the partner is index 2.
                long mixed = decoded[cursor.position] ^ decoded[cursor.position % 4];
                long offset = cursor.offset;
                long key = valueOf;
                char charValue;
                try {
                    Object[] arguments = new Object[3];
                    arguments[2] = key;
                    arguments[1] = offset;
                    arguments[0] = mixed;
                    // The helper is resolved by reflection once, then stored in the shared Metric
                    // map under this integer key for every later character and call.
                    Object method = com.amazonaws.waf.mobilesdk.a.values.Metric.get(-1453945090);
                    if (method == null) {
                        // getPackedPositionType(0L) is 0 and the small platform values shifted
                        // right by 16 are 0, so the seeds are 44, 29545 and 366 minus the uptime
                        // sign.
                        int classSeed = ExpandableListView.getPackedPositionType(0L) + 44;
                        char classChar = (char) (29545 - (ViewConfiguration.getMinimumFlingVelocity() >> 16));
                        long elapsedRealtime = SystemClock.elapsedRealtime();
                        method = ((Class) com.amazonaws.waf.mobilesdk.a.values.getHmac(classSeed, classChar,
                                366 - (elapsedRealtime < 0L ? -1 : elapsedRealtime == 0L ? 0 : 1)))
                                .getMethod("", long.class, long.class, long.class);
                        com.amazonaws.waf.mobilesdk.a.values.Metric.put(-1453945090, method);
                    }
                    charValue = (Character) ((Method) method).invoke(null, arguments);
                } catch (Throwable e) {
                    // invoke() wraps what the target throws in InvocationTargetException;
                    // rethrowing the cause surfaces the original exception.
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                decoded[position] = charValue;
                // advances the cursor to the next character
                try {
                    Object[] arguments = new Object[2];
                    // The loop condition reads only cursor.position, so the loop ends only once
                    // this call moves it past the end.
                    arguments[1] = cursor;
                    arguments[0] = cursor;
                    Object method = com.amazonaws.waf.mobilesdk.a.values.Metric.get(258672228);
                    if (method == null) {
                        int classSeed = 44 - (KeyEvent.getMaxKeyCode() >> 16);
                        long packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0);
                        // A packed child position has its top bit set, so it is negative and the
                        // char seed is 29545; with the shifted values at 0 this matches the lookup
                        // above.
                        method = ((Class) com.amazonaws.waf.mobilesdk.a.values.getHmac(classSeed,
                                (char) ((packedPositionForChild < 0L ? -1 : packedPositionForChild == 0L ? 0 : 1)
                                + 29546), (ViewConfiguration.getTapTimeout() >> 16) + 365))
                                .getMethod("", Object.class, Object.class);
                        com.amazonaws.waf.mobilesdk.a.values.Metric.put(258672228, method);
                    }
                    ((Method) method).invoke(null, arguments);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
            }
            // Indices 0 to 3 serve only as XOR partners, so the string is built from the rest.
            out[0] = new String(decoded, 4, decoded.length - 4);
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    /**
     * Erasure makes the cast to T unchecked at runtime, so any throwable, checked or not, escapes
     * unchanged; the RuntimeException return type lets the caller write throw rethrow$(...).
     */
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

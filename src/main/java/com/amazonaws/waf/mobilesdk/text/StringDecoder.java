/*
 * Turns entries of a static char table into a format pattern, then applies that pattern to a
 * challenge envelope and a second string. formatEnvelope derives a key, an offset and a length
 * from platform values. decodeString walks the table through three methods found by reflection and
 * cached in values.Metric: one maps each char, one mixes it with its index, seedValue and the key,
 * and one is called with the shared counter. The static initializer sets table and seedValue
 * before any call, and failures from reflected calls are unwrapped and rethrown unchecked.
 */
package com.amazonaws.waf.mobilesdk.text;

import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.drawable.Drawable;
import android.media.AudioTrack;
import android.os.SystemClock;
import android.telephony.cdma.CdmaCellLocation;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.amazonaws.waf.mobilesdk.a.values;
import com.amazonaws.waf.mobilesdk.d.ChallengeInputEnvelope;
import com.shared.util.IndexCounter;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.UUID;

public final class StringDecoder {
    /**
     * Source of encoded chars; decodeString reads from offset onward, so offset plus length must
     * stay within its size.
     */
    private static char[] table;
    /**
     * Passed unchanged to the mixing method at every position, so changing it affects every
     * decoded char.
     */
    private static long seedValue;
    /**
     * rotatingIndexA and rotatingIndexB feed each other modulo 128: the first loop sets B from A
     * plus 91, the second sets A from B plus 41, so both stay in 0 to 127.
     */
    private static int rotatingIndexA;
    private static int rotatingIndexB = 1;
    /**
     * Base of each ringState update; nothing shown assigns it, so it stays 0 and each update
     * yields a fixed value.
     */
    private static int ringBase;
    private static int ringState;

    /**
     * Called from the static initializer so table and seedValue are set before decodeString reads
     * them.
     */
    static void initTables() {
        table = new char[]{};
        seedValue = 8999121306757620332L;
    }

    static {
        ringState = 1;
        initTables();
        // The results of these calls are not used.
        ViewConfiguration.getJumpTapTimeout();
        ImageFormat.getBitsPerPixel(0);
        View.MeasureSpec.getMode(0);
        ViewConfiguration.getScrollDefaultDelay();
        TextUtils.indexOf("", '0', 0);
        TypedValue.complexToFraction(0, 0.0F, 0.0F);
        ViewConfiguration.getMaximumFlingVelocity();
        ImageFormat.getBitsPerPixel(0);
        Gravity.getAbsoluteGravity(0, 0);
        android.os.Process.getGidForName("");
        TextUtils.indexOf("", "", 0, 0);
        Drawable.resolveOpacity(0, 0);
        Color.alpha(0);
        TextUtils.getOffsetBefore("", 0);
        TextUtils.indexOf("", '0');
        View.resolveSizeAndState(0, 0, 0);
        ViewConfiguration.getScrollFriction();
        Color.argb(0, 0, 0, 0);
        KeyEvent.getMaxKeyCode();
        CdmaCellLocation.convertQuartSecToDecDegrees(0);
        Color.green(0);
        SystemClock.elapsedRealtimeNanos();
        AudioTrack.getMaxVolume();
        TextUtils.indexOf("", "", 0, 0);
        Collections.unmodifiableList(Arrays.asList(new UUID[]{new UUID(-1301668207276963122L, -6645017420763422227L),
                new UUID(-1301668207276963122L, -6645017420763422227L),
                new UUID(1186680826959645954L, -5988876978535335093L),
                new UUID(-2129748144642739255L, 8654423357094679310L)}));
        new HashMap<>();
        // With ringBase at 0, step is 125, so ringState becomes 125 and parity is 1.
        int step = ringBase + 125;
        ringState = step % 128;
        int parity = step % 2;
    }

    public static String formatEnvelope(ChallengeInputEnvelope envelope, String str) {
        int zero = 2 % 2;
        int step = ringBase + 81;
        ringState = step % 128;
        int parity = step % 2;
        float fraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
        // complexToFraction of zero data gives 0, so the comparison yields 0 and key is 22693; a
        // positive or negative fraction would give 22692 or 22694.
        char key = (char) (22693 - (fraction > 0.0F ? 1 : fraction == 0.0F ? 0 : -1));
        // Shifting right by 16 gives 0 for any fade duration below 65536 milliseconds, so decoding
        // starts at the head of table.
        int offset = ViewConfiguration.getScrollBarFadeDuration() >> 16;
        // Touch slop shifted right by 8 is 0 for any slop below 256 pixels, giving a 36-char
        // pattern.
        int length = (ViewConfiguration.getTouchSlop() >> 8) + 36;
        Object[] result = new Object[1];
        decodeString(key, offset, length, result);
        // envelope and str fill the decoded pattern's specifiers in that order.
        String formatted = String.format(((String) result[0]).intern(), envelope, str);
        // With ringBase at 0, nextStep is 37, which is odd, so the branch below is skipped and the
        // formatted string is returned.
        int nextStep = ringBase + 37;
        ringState = nextStep % 128;
        if (nextStep % 2 == 0) {
            throw null;
        }
        return formatted;
    }

    // Decodes length entries of the table starting at offset and stores the resulting string in out[0].
    private static void decodeString(char key, int offset, int length, Object[] out) {
        try {
            int zero = 2 % 2;
            // One counter drives both loops; nothing in either loop changes counter.index except
            // the reflected call that receives the counter, so the loops rely on that call to
            // advance it.
            IndexCounter counter = new IndexCounter();
            long[] decoded = new long[length];
            counter.index = 0;
            while (counter.index < length) {
                int step = rotatingIndexA + 91;
                rotatingIndexB = step % 128;
                int parity = step % 2;
                int slot = counter.index;
                char encoded = table[offset + counter.index];
                long mapped;
                try {
                    Object[] args = {(int) encoded};
                    // Each reflected method is looked up in values.Metric by a fixed int key and
                    // only resolved on a miss, then stored, so later chars reuse it.
                    Object method = values.Metric.get(-952061618);
                    if (method == null) {
                        float minVolume = AudioTrack.getMinVolume();
                        // getMinVolume returns 0.0, so the first argument is 41; lastIndexOf plus
                        // 1 gives char 0; a long-press timeout below 65536 gives 409.
                        method = ((Class) values.getHmac(41
                                - (minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1),
                                (char) (TextUtils.lastIndexOf("", '0') + 1),
                                (ViewConfiguration.getLongPressTimeout() >> 16) + 409)).getMethod("", int.class);
                        values.Metric.put(-952061618, method);
                    }
                    // invoke wraps exceptions from the target in InvocationTargetException; the
                    // catch rethrows the cause so the original failure propagates.
                    mapped = (Long) ((Method) method).invoke(null, args);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                long position = counter.index;
                long seed = seedValue;
                long mixed;
                try {
                    Object[] args = new Object[4];
                    args[3] = (int) key;
                    args[2] = seed;
                    args[1] = position;
                    args[0] = mapped;
                    // The mixer receives the mapped value, its index, seedValue and key, so each
                    // result can depend on position as well as on the source char.
                    Object method = values.Metric.get(2025995361);
                    if (method == null) {
                        method = ((Class) values.getHmac(Gravity.getAbsoluteGravity(0, 0) + 44,
                                (char) (29545 - Drawable.resolveOpacity(0, 0)), TextUtils.getTrimmedLength("") + 365))
                                .getMethod("", long.class, long.class, long.class, int.class);
                        values.Metric.put(2025995361, method);
                    }
                    mixed = (Long) ((Method) method).invoke(null, args);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                decoded[slot] = mixed;
                try {
                    Object[] args = new Object[2];
                    args[1] = counter;
                    args[0] = counter;
                    Object method = values.Metric.get(249092952);
                    if (method == null) {
                        // Thread priorities lie between -20 and 19, so adding 20 and shifting by 6
                        // gives 0 and a first argument of 41; getBitsPerPixel returns -1 for the
                        // unknown format, giving 409.
                        method = ((Class) values.getHmac((android.os.Process.getThreadPriority(0)
                                + 20 >> 6) + 41, (char) (TextUtils.lastIndexOf("", '0', 0, 0) + 1),
                                408 - ImageFormat.getBitsPerPixel(0))).getMethod("", Object.class, Object.class);
                        values.Metric.put(249092952, method);
                    }
                    ((Method) method).invoke(null, args);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
            }
            char[] chars = new char[length];
            counter.index = 0;
            // Second pass narrows each mixed long to a char, keeping only its low 16 bits.
            while (counter.index < length) {
                int step = rotatingIndexB + 41;
                rotatingIndexA = step % 128;
                int parity = step % 2;
                chars[counter.index] = (char) (int) decoded[counter.index];
                try {
                    Object[] args = new Object[2];
                    args[1] = counter;
                    args[0] = counter;
                    // Same cache key as the step call in the first loop, so whichever resolves it
                    // first stores the method for both.
                    Object method = values.Metric.get(249092952);
                    if (method == null) {
                        long elapsedRealtime = SystemClock.elapsedRealtime();
                        // With positive elapsed times and indexOf of empty strings being 0, the
                        // arguments come to 41, 0 and 409, matching the first loop's lookup.
                        int classArg = 42 - (elapsedRealtime < 0L ? -1 : elapsedRealtime == 0L ? 0 : 1);
                        char classKey = (char) TextUtils.indexOf("", "");
                        long elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos();
                        method = ((Class) values.getHmac(classArg, classKey,
                                (elapsedRealtimeNanos < 0L ? -1 : elapsedRealtimeNanos == 0L ? 0 : 1) + 408))
                                .getMethod("", Object.class, Object.class);
                        values.Metric.put(249092952, method);
                    }
                    ((Method) method).invoke(null, args);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
            }
            // The result goes out through the array because the method returns nothing;
            // formatEnvelope reads out[0].
            out[0] = new String(chars);
        } catch (Throwable thrown) {
            // Any failure, checked or not, leaves through rethrow, so this method needs no throws
            // clause.
            throw rethrow(thrown);
        }
    }

    // Throws any Throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast is erased at runtime, so the original Throwable is thrown unchanged; the
        // RuntimeException return type only lets callers write throw rethrow(...) and is never
        // produced.
        throw (T) thrown;
    }
}

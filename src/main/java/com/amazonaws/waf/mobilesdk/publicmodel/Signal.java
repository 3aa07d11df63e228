/*
 * Turns a name, a raw value, a status code and a message into a fixed name/value pair that cannot
 * be changed once built. Builder collects the inputs, and build() hands them to the private
 * constructor. The constructor chooses the value from the status code. Access denied and not
 * available in this OS version map to status constants. Every other status gives a one-entry
 * HashMap whose key is a string produced by decode, holding either the raw value or an error value
 * from SignalErrors. toString formats name and value through another decoded string. decode reads
 * static tables that initDecodeData fills during class initialization, and caches the helper
 * methods it looks up reflectively by numeric id.
 */
package com.amazonaws.waf.mobilesdk.publicmodel;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import com.amazonaws.waf.mobilesdk.status.SignalStatus;
import com.amazonaws.waf.mobilesdk.error.SignalErrors;
import com.decoder.runtime.DecodeState;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * Signal immutable class, can be used to describe an individual signal and its computation result. A signal is a key-value pair. The key is
 * the signal name, while the value is the signal data as the signal provider was able to extract from the device. The value
 * has the type {@link Object}.
 */
public class Signal {
    private static int decodeCounter;
    private static int decodeFlag = 1;
    private static int decodeOffset;
    private static int decodeKey;
    /**
     * Byte table read by decode; decode only reads it and builds transformed local copies, so the
     * field keeps the contents set by initDecodeData.
     */
    private static byte[] encodedData;
    private static int flowCounter = 1;
    /**
     * Mixed into the length computation and passed to helper g; set once by initDecodeData.
     */
    private static int decodeSeed;
    private static short[] encodedShorts;
    private static final String TAG;
    private static int flowState;
    /**
     * name and value are assigned only in the constructor and have no setters, so a built Signal
     * never changes.
     */
    private String name;
    private Object value;

    static {
        // Must run before any decode call, because decode reads encodedData, decodeSeed,
        // decodeOffset and decodeKey and would see zeros or null otherwise.
        initDecodeData();
        TAG = "Signal";
        int next = flowCounter + 33;
        flowState = next % 128;
        if (next % 2 != 0) {
            ((Object) null).hashCode();
            throw null;
        }
    }

    /**
     * Lets Builder.build reach the private constructor; the byte argument is ignored.
     */
    Signal(Builder builder, byte b) {
        this(builder);
    }

    public String getName() {
        int zero = 2 % 2;
        int next = flowCounter + 77;
        flowState = next % 128;
        int parity = next % 2;
        String name = this.name;
        if (parity != 0) {
            int trap = 88 / 0;
        }
        return name;
    }

    /**
     * Returns either a Constants.StatusValue entry or a single-entry Map, depending on the status
     * code the builder held.
     */
    public Object getValue() {
        int zero = 2 % 2;
        int counter = flowCounter;
        int next = counter + 9;
        flowState = next % 128;
        int parity = next % 2;
        Object value = this.value;
        int after = counter + 41;
        flowState = after % 128;
        if (after % 2 != 0) {
            int trap = 88 / 0;
        }
        return value;
    }

    /**
     * Copies the name, then resolves value by status code; the order of checks decides which
     * representation a caller gets back from getValue.
     */
    private Signal(Builder builder) {
        name = builder.name;
        // The access denied and OS version cases return early, so rawValue and message are
        // discarded and value is a constant rather than a map.
        if (SignalStatus.InternalSignalStatusCode.ACCESS_DENIED == builder.internalSignalStatusCode) {
            value = Constants.StatusValue.ACCESS_DENIED;
            return;
        }
        if (SignalStatus.InternalSignalStatusCode.NOT_AVAILABLE_IN_OS_VERSION == builder.internalSignalStatusCode) {
            value = Constants.StatusValue.NOT_AVAILABLE_IN_OS_VERSION;
            return;
        }
        // Only the success and error paths reach here, and each puts exactly one entry before
        // value is set.
        Map map = new HashMap<>();
        if (SignalStatus.InternalSignalStatusCode.SUCCESS == builder.internalSignalStatusCode) {
            // The five arguments are computed from platform calls and fed to decode, which writes
            // the key string into args[0]; result and args are the same array.
            int salt = 1833807459 - (KeyEvent.getMaxKeyCode() >> 16);
            byte xorByte = (byte) (Color.green(0) + 59);
            int start = (ViewConfiguration.getMinimumFlingVelocity() >> 16) + 336424264;
            int encodedLength = TextUtils.lastIndexOf("", '0', 0, 0) - 32;
            short delta = (short) (-1 - ExpandableListView.getPackedPositionChild(0L));
            Object[] args;
            Object[] result = args = new Object[1];
            decode(salt, xorByte, start, encodedLength, delta, args);
            // Interning makes equal keys share one String instance; rawValue is never null here
            // because Builder.rawValue replaces null with "".
            map.put(((String) result[0]).intern(), builder.rawValue);
        } else {
            // Any status other than the three compared, including a null status set through
            // statusCode(null), takes this branch, with its own decode arguments for the key.
            int salt = View.getDefaultSize(0, 0) + 1833807448;
            byte xorByte = (byte) (-62 - (ViewConfiguration.getTapTimeout() >> 16));
            int start = 336424269 - android.os.Process.getGidForName("");
            long elapsedRealtime = SystemClock.elapsedRealtime();
            int encodedLength = -34 - (elapsedRealtime < 0L ? -1 : elapsedRealtime == 0L ? 0 : 1);
            short delta = (short) (ViewConfiguration.getScrollBarSize() >> 8);
            Object[] args;
            Object[] result = args = new Object[1];
            decode(salt, xorByte, start, encodedLength, delta, args);
            // The entry value comes from SignalErrors.toErrorValue using the builder's status code
            // and message.
            map.put(((String) result[0]).intern(),
                    SignalErrors.toErrorValue(builder.internalSignalStatusCode, builder.message));
        }
        value = map;
    }

    /**
     * Each call returns a fresh Builder whose defaults are a null name, empty raw value, SUCCESS
     * status and empty message.
     */
    public static Builder builder() {
        int zero = 2 % 2;
        Builder builder = new Builder();
        int next = flowCounter + 29;
        flowState = next % 128;
        int parity = next % 2;
        return builder;
    }

    @Override
    public final String toString() {
        int zero = 2 % 2;
        int next = flowCounter + 31;
        flowState = next % 128;
        int parity = next % 2;
        // The decode arguments mix platform readings with constants, and the decoded string is
        // then used as the format pattern.
        long elapsedCpuTime = android.os.Process.getElapsedCpuTime();
        int salt = (elapsedCpuTime < 0L ? -1 : elapsedCpuTime == 0L ? 0 : 1) + 1833807501;
        byte xorByte = (byte) (95 - Gravity.getAbsoluteGravity(0, 0));
        long uptimeMillis = SystemClock.uptimeMillis();
        int start = 336424273 + (uptimeMillis < 0L ? -1 : uptimeMillis == 0L ? 0 : 1);
        int encodedLength = ExpandableListView.getPackedPositionChild(0L) - 14;
        short delta = (short) Drawable.resolveOpacity(0, 0);
        Object[] args;
        Object[] result = args = new Object[1];
        decode(salt, xorByte, start, encodedLength, delta, args);
        // The pattern receives name and value.toString(), so a map value renders as its single
        // entry and a status value renders through its own toString.
        String text = String.format(((String) result[0]).intern(), name, value.toString());
        int after = flowCounter + 117;
        flowState = after % 128;
        if (after % 2 != 0) {
            ((Object) null).hashCode();
            throw null;
        }
        return text;
    }

    /**
     * Decodes an embedded string from the encoded tables and stores it in {@code result[0]}.
     * Helper methods are resolved reflectively and cached by numeric id.
     */
    private static void decode(int salt, byte xorByte, int start, int encodedLength, short delta, Object[] result) {
        // Any Throwable from the reflective calls or table reads is rethrown unchanged through
        // sneakyThrow, so callers see the original exception type.
        try {
            int zero = 2 % 2;
            DecodeState state = new DecodeState();
            StringBuilder builder = new StringBuilder();
            int seed = Signal.decodeSeed;
            int length;
            try {
                Object[] args = new Object[2];
                args[1] = seed;
                // Helper g receives encodedLength and the seed and returns the character count; a
                // result of -1 means the count must instead be read from the tables.
                args[0] = encodedLength;
                // Resolved helper methods are cached in values.Metric under a numeric id.
                // Only the first call for an id pays for loadClass and the reflective lookup, and
                // later calls reuse the same Method.
                Object method = com.amazonaws.waf.mobilesdk.a.values.Metric.get(1222284372);
                // Resolved helper methods are cached in values.Metric under a numeric id, so
                // loadClass and getMethod run only on the first miss.
                if (method == null) {
                    method = ((Class) com.amazonaws.waf.mobilesdk.a.values.getHmac(Drawable.resolveOpacity(0, 0) + 44,
                            (char) (29545 - View.combineMeasuredStates(0, 0)), Drawable.resolveOpacity(0, 0) + 365))
                            .getMethod("g", int.class, int.class);
                    com.amazonaws.waf.mobilesdk.a.values.Metric.put(1222284372, method);
                }
                length = (Integer) ((Method) method).invoke(null, args);
            } catch (Throwable e) {
                // Method.invoke wraps failures in InvocationTargetException; throwing its cause
                // surfaces the helper's own exception instead of the wrapper.
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            int fromBytes;
            // Any value other than -1 skips the whole table lookup below and is used directly as
            // the number of characters to produce.
            if (length == -1) {
                fromBytes = 1;
            } else {
                fromBytes = 0;
            }
            if (fromBytes != 0) {
                byte[] data = Signal.encodedData;
                if (data != null) {
                    int dataLength = data.length;
                    byte[] decoded = new byte[dataLength];
                    int index = 0;
                    // Copies encodedData byte by byte through helper i into a new array, leaving
                    // the static table untouched.
                    while (index < dataLength) {
                        int step = decodeCounter + 125;
                        decodeFlag = step % 128;
                        if (step % 2 == 0) {
                            byte raw = data[index];
                            byte byteValue;
                            try {
                                Object[] args = {(int) raw};
                                Object method = com.amazonaws.waf.mobilesdk.a.values.Metric.get(332528709);
                                if (method == null) {
                                    int classId = 60 - View.resolveSize(0, 0);
                                    char classKey = (char) (-16777216 - Color.rgb(0, 0, 0));
                                    long zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout();
                                    method = ((Class) com.amazonaws.waf.mobilesdk.a.values.getHmac(classId, classKey,
                                            188 - (zoomControlsTimeout < 0L ? -1 : zoomControlsTimeout == 0L ? 0 : 1)))
                                            .getMethod("i", int.class);
                                    com.amazonaws.waf.mobilesdk.a.values.Metric.put(332528709, method);
                                }
                                byteValue = (Byte) ((Method) method).invoke(null, args);
                            } catch (Throwable e) {
                                Throwable cause = e.getCause();
                                if (cause != null) {
                                    throw cause;
                                }
                                throw e;
                            }
                            decoded[index] = byteValue;
                            index--;
                            continue;
                        }
                        byte raw = data[index];
                        byte byteValue;
                        try {
                            Object[] args = {(int) raw};
                            Object method = com.amazonaws.waf.mobilesdk.a.values.Metric.get(332528709);
                            if (method == null) {
                                method = ((Class) com.amazonaws.waf.mobilesdk.a.values.getHmac(View.resolveSize(0, 0) + 60,
                                        (char) View.getDefaultSize(0, 0),
                                        187 - ExpandableListView.getPackedPositionType(0L))).getMethod("i", int.class);
                                com.amazonaws.waf.mobilesdk.a.values.Metric.put(332528709, method);
                            }
                            byteValue = (Byte) ((Method) method).invoke(null, args);
                        } catch (Throwable e) {
                            Throwable cause = e.getCause();
                            if (cause != null) {
                                throw cause;
                            }
                            throw e;
                        }
                        decoded[index] = byteValue;
                        index++;
                    }
                    data = decoded;
                }
                // With encodedData present, the count is read from the byte table at a position
                // computed by helper g from start and decodeOffset; without it, the short table is
                // used instead.
                if (data != null) {
                    byte[] source = Signal.encodedData;
                    int offset = decodeOffset;
                    int position;
                    try {
                        Object[] args = new Object[2];
                        args[1] = offset;
                        args[0] = start;
                        Object method = com.amazonaws.waf.mobilesdk.a.values.Metric.get(1222284372);
                        if (method == null) {
                            method = ((Class) com.amazonaws.waf.mobilesdk.a.values.getHmac(44
                                    - TextUtils.getCapsMode("", 0, 0),
                                    (char) (29545 - (ViewConfiguration.getWindowTouchSlop() >> 8)),
                                    View.MeasureSpec.getMode(0) + 365)).getMethod("g", int.class, int.class);
                            com.amazonaws.waf.mobilesdk.a.values.Metric.put(1222284372, method);
                        }
                        position = (Integer) ((Method) method).invoke(null, args);
                    } catch (Throwable e) {
                        Throwable cause = e.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw e;
                    }
                    // The XOR with a long and the cast back to byte keep only the low eight bits,
                    // so only the constant's lowest byte affects each table value.
                    length = (byte) ((byte) (int) (source[position] ^ 0x9d55a1e37dd69f01L)
                            + (int) (Signal.decodeSeed ^ 0x9d55a1e37dd69f01L));
                } else {
                    length = (short) ((short) (int) (encodedShorts[start
                            + (int) (decodeOffset ^ 0x9d55a1e37dd69f01L)] ^ 0x9d55a1e37dd69f01L)
                            + (int) (Signal.decodeSeed ^ 0x9d55a1e37dd69f01L));
                }
            }
            // A count of zero or less skips character generation, leaving builder empty so
            // result[0] becomes "".
            if (length > 0) {
                int counter = decodeCounter;
                int step = counter + 3;
                int nextFlag = step % 128;
                decodeFlag = nextFlag;
                int parity = step % 2;
                // The read position starts near the end of the encoded run (start plus length
                // minus two plus the offset term) and moves backwards as characters are produced.
                int base = start + length - 2 + (int) (decodeOffset ^ 0x9d55a1e37dd69f01L);
                int adjust;
                if (fromBytes != 0) {
                    counter += 91;
                    decodeFlag = counter % 128;
                    int branchParity = counter % 2;
                    adjust = 1;
                } else {
                    nextFlag += 13;
                    decodeCounter = nextFlag % 128;
                    int branchParity = nextFlag % 2;
                    adjust = 0;
                }
                // The byte path starts one element later than the short path.
                state.index = base + adjust;
                int key = Signal.decodeKey;
                Object appended;
                try {
                    // Helper h gets the state, salt, key and builder; its return value is cast to
                    // StringBuilder and receives state.current as the first character.
                    Object[] args = new Object[4];
                    args[3] = builder;
                    args[2] = key;
                    args[1] = salt;
                    args[0] = state;
                    Object method = com.amazonaws.waf.mobilesdk.a.values.Metric.get(676971381);
                    if (method == null) {
                        int classId = 44 - TextUtils.indexOf("", "", 0, 0);
                        char classKey = (char) (KeyEvent.normalizeMetaState(0) + 29545);
                        float complexToFraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
                        method = ((Class) com.amazonaws.waf.mobilesdk.a.values.getHmac(classId, classKey,
                                (complexToFraction > 0.0F ? 1 : complexToFraction == 0.0F ? 0 : -1) + 365))
                                .getMethod("h", Object.class, int.class, int.class, Object.class);
                        com.amazonaws.waf.mobilesdk.a.values.Metric.put(676971381, method);
                    }
                    appended = ((Method) method).invoke(null, args);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                ((StringBuilder) appended).append(state.current);
                // Each later character is built from the one before it, so previous must hold the
                // first character before the loop starts.
                state.previous = state.current;
                byte[] data = Signal.encodedData;
                if (data != null) {
                    int copyStep = decodeCounter + 15;
                    decodeFlag = copyStep % 128;
                    int dataLength;
                    byte[] decoded;
                    if (copyStep % 2 == 0) {
                        dataLength = data.length;
                        decoded = new byte[dataLength];
                    } else {
                        dataLength = data.length;
                        decoded = new byte[dataLength];
                    }
                    for (int k = 0; k < dataLength; k++) {
                        decoded[k] = (byte) (int) (data[k] ^ 0x9d55a1e37dd69f01L);
                    }
                    data = decoded;
                }
                // Only whether encodedData is non-null matters here; it selects the byte or short
                // formula for every remaining character.
                int hasBytes = data != null ? 1 : 0;
                // The first character is already appended, so counting from 1 yields exactly
                // length characters; for length 5 the loop runs for counts 1 through 4.
                state.count = 1;
                // each character is derived from the previous one
                while (state.count < length) {
                    if (hasBytes != 0) {
                        int charStep = decodeCounter + 71;
                        decodeFlag = charStep % 128;
                        char previous;
                        int mixed;
                        if (charStep % 2 == 0) {
                            byte[] source = Signal.encodedData;
                            int current = state.index;
                            state.index = current >> 1;
                            byte raw = (byte) (int) (source[current] ^ 0x9d55a1e37dd69f01L);
                            previous = state.previous;
                            mixed = raw % delta;
                        } else {
                            // Reads the current byte and moves the index back one, matching the
                            // backwards layout set up above.
                            byte raw = (byte) (int) (Signal.encodedData[state.index--] ^ 0x9d55a1e37dd69f01L);
                            previous = state.previous;
                            mixed = raw + delta;
                        }
                        // New char = previous char plus the XOR of the adjusted byte with xorByte;
                        // char arithmetic wraps modulo 65536, so negative sums still give a valid
                        // char.
                        state.current = (char) (previous + ((byte) mixed ^ xorByte));
                    } else {
                        // Short-table variant of the same rule, with the sum truncated to a short
                        // before the XOR.
                        short raw = (short) (int) (encodedShorts[state.index--] ^ 0x9d55a1e37dd69f01L);
                        state.current = (char) (state.previous + ((short) (raw + delta) ^ xorByte));
                    }
                    builder.append(state.current);
                    state.previous = state.current;
                    state.count++;
                }
            }
            // Written on every successful path, including the empty result, so callers can always
            // cast result[0] to String.
            result[0] = builder.toString();
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Resets the tables and keys to fixed values; it is package-visible, and calling it again
     * restores the same contents.
     */
    static void initDecodeData() {
        encodedData = new byte[]{60, 51, -56, 52, -55, 24, -64, 62, -61, -18, 3, -13, 16, 91, -72, 68, -27, -82, 87, 85,
                -75, 8, -86, -25, 16, 91, -72, 68, -27, -90, 82, -83, 16, -5, 1, 1, 1};
        decodeSeed = 2111217449;
        decodeOffset = -1776022087;
        decodeKey = -278606100;
    }

    /**
     * Generic erasure makes the cast unchecked, so checked exceptions pass through without being
     * declared; the RuntimeException return type lets callers write throw sneakyThrow(e) to end
     * control flow.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Mutable and unsynchronized; each setter returns this for chaining, and build reads whatever
     * the fields hold at that moment.
     */
    public static final class Builder {
        private String name;
        private String rawValue = "";
        private SignalStatus.InternalSignalStatusCode internalSignalStatusCode = SignalStatus.InternalSignalStatusCode.SUCCESS;
        private String message = "";

        public final Builder name(String name) {
            this.name = name;
            return this;
        }

        public final Builder rawValue(String s) {
            // Null is replaced with "", so a success Signal never stores a null raw value in its
            // map.
            rawValue = s == null ? "" : s;
            return this;
        }

        /**
         * No null check: a null status matches none of the constructor's comparisons and takes the
         * error branch.
         */
        public final Builder statusCode(SignalStatus.InternalSignalStatusCode internalSignalStatusCode) {
            this.internalSignalStatusCode = internalSignalStatusCode;
            return this;
        }

        /**
         * Unlike rawValue, a null message is stored as is and passed to SignalErrors.toErrorValue.
         */
        public final Builder message(String message) {
            this.message = message;
            return this;
        }

        /**
         * May be called repeatedly; each call makes a new Signal, and later setter calls do not
         * affect Signals already built.
         */
        public final Signal build() {
            return new Signal(this, (byte) 0);
        }
    }
}

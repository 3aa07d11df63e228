/*
 * Supplies a fixed table of named challenge inputs, where each entry is a supplier that calls one
 * of this instance's read methods only when asked. Six of the read methods wrap an empty string.
 * readPackageName wraps the app's package name, and readPreferenceFlag and readChallengeType read
 * shared preferences whose file and key names come from decodeString. readDifficulty appends a
 * decoded suffix, chosen by the configuration's background-refresh setting, to a random UUID. The
 * static flowCounter and flowState fields are stepped by most methods as running values mod 128,
 * and decodeString depends on the fields that initDecoder sets in the static initializer.
 */
package com.amazonaws.waf.mobilesdk.e;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.ImageFormat;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.media.AudioTrack;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import com.amazonaws.waf.mobilesdk.d.ChallengeInputEnvelope;
import com.amazonaws.waf.mobilesdk.d.values;
import com.amazonaws.waf.mobilesdk.token.WAFConfiguration;
import com.runtime.decode.CharCursor;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Implements the hashCode interface through getChallengeInputEnvelope and keeps the Context and
 * WAFConfiguration that the read methods consult.
 */
public class ChallengeObject implements hashCode {
    /**
     * decodeCounter and decodeSeed are stepped only by decodeString, each time by adding a
     * constant and reducing mod 128.
     */
    private static int decodeCounter;
    private static int decodeSeed = 1;
    /**
     * Passed to a reflectively loaded method whose int result becomes the shift subtracted from
     * each decoded character.
     */
    private static int decodeKey;
    /**
     * Checked second in decodeString, and only when useByteSource is false, to decode the
     * charSource argument.
     */
    private static boolean useCharSource;
    /**
     * flowCounter and flowState keep values in 0..127 because every update is taken mod 128.
     */
    private static int flowCounter = 1;
    /**
     * Checked first in decodeString; when true, only the byteSource argument is decoded and the
     * other sources are ignored.
     */
    private static boolean useByteSource;
    /**
     * Character table that decodeString copies and maps entry by entry before indexing into it.
     */
    private static char[] decodeTable;
    private static int flowState;
    private Context context;
    private WAFConfiguration config;

    static {
        // Must run before any decodeString call, because decodeString reads the table, key and
        // source flags that initDecoder sets.
        initDecoder();
        ViewConfiguration.getKeyRepeatTimeout();
        // Worked example: flowCounter starts at 1, so next is 32 and flowState becomes 32.
        int next = flowCounter + 31;
        flowState = next % 128;
        int parity = next % 2;
    }

    /**
     * The context supplies the package name and shared preferences, and the configuration is read
     * only by readDifficulty.
     */
    public ChallengeObject(Context context, WAFConfiguration configuration) {
        this.context = context;
        this.config = configuration;
    }

    public ChallengeInputEnvelope readInput() {
        int parity = 2 % 2;
        // Wraps an empty string, and the counter step below writes flowCounter from flowState.
        ChallengeInputEnvelope challengeInputEnvelope = new ChallengeInputEnvelope("");
        int next = flowState + 31;
        flowCounter = next % 128;
        if (next % 2 == 0) {
            int trap = 3 / 0;
        }
        return challengeInputEnvelope;
    }

    public ChallengeInputEnvelope readValues() {
        int parity = 2 % 2;
        ChallengeInputEnvelope challengeInputEnvelope = new ChallengeInputEnvelope("");
        int next = flowCounter + 43;
        flowState = next % 128;
        if (next % 2 != 0) {
            throw null;
        }
        return challengeInputEnvelope;
    }

    public ChallengeInputEnvelope readPackageName() {
        int parity = 2 % 2;
        // Needs a non-null context because the value is the context's package name.
        ChallengeInputEnvelope challengeInputEnvelope = new ChallengeInputEnvelope(this.context.getPackageName());
        int next = flowCounter + 67;
        flowState = next % 128;
        if (next % 2 != 0) {
            throw null;
        }
        return challengeInputEnvelope;
    }

    public ChallengeInputEnvelope readToken() {
        int parity = 2 % 2;
        ChallengeInputEnvelope challengeInputEnvelope = new ChallengeInputEnvelope("");
        int next = flowCounter + 9;
        flowState = next % 128;
        if (next % 2 != 0) {
            int trap = 60 / 0;
        }
        return challengeInputEnvelope;
    }

    public ChallengeInputEnvelope readSeed() {
        int parity = 2 % 2;
        ChallengeInputEnvelope challengeInputEnvelope = new ChallengeInputEnvelope("");
        // Only advances flowCounter from flowState; the parity result is not used.
        int next = flowState + 85;
        flowCounter = next % 128;
        int nextParity = next % 2;
        return challengeInputEnvelope;
    }

    public ChallengeInputEnvelope readTiming() {
        int parity = 2 % 2;
        ChallengeInputEnvelope challengeInputEnvelope = new ChallengeInputEnvelope("");
        int next = flowState + 79;
        flowCounter = next % 128;
        int nextParity = next % 2;
        return challengeInputEnvelope;
    }

    public ChallengeInputEnvelope readFlags() {
        int parity = 2 % 2;
        ChallengeInputEnvelope challengeInputEnvelope = new ChallengeInputEnvelope("");
        int next = flowCounter + 23;
        flowState = next % 128;
        int nextParity = next % 2;
        return challengeInputEnvelope;
    }

    // Reports whether the preference key has not been written yet.
    public ChallengeInputEnvelope readPreferenceFlag() {
        Context context = this.context;
        // With a size and measure spec of 0, getDefaultSize returns 0, so the offset is 127.
        int nameOffset = 127 - View.getDefaultSize(0, 0);
        Object[] decodedName = new Object[1];
        decodeString(null, nameOffset, null, "", decodedName);
        // Mode 0 opens the preferences file as private to the app.
        SharedPreferences sharedPreferences = context.getSharedPreferences(((String) decodedName[0]).intern(), 0);
        // resolveOpacity returns 0 when both inputs are 0, giving offset 127.
        int keyOffset = Drawable.resolveOpacity(0, 0) + 127;
        Object[] decodedKey = new Object[1];
        decodeString(null, keyOffset, null, "", decodedKey);
        // Gives "true" when the key is absent and "false" once any value is stored under it.
        String bool = Boolean.toString(!sharedPreferences.contains(((String) decodedKey[0]).intern()));
        return new ChallengeInputEnvelope(bool);
    }

    // Returns a random id kept in shared preferences, storing a new one when it is missing.
    public ChallengeInputEnvelope readChallengeType() {
        int parity = 2 % 2;
        int next = flowCounter + 97;
        flowState = next % 128;
        int nextParity = next % 2;
        Context context = this.context;
        // Shifting the timeout right by 16 gives 0 for any value below 65536, leaving the offset
        // at 127.
        int nameOffset = (ViewConfiguration.getJumpTapTimeout() >> 16) + 127;
        Object[] decodedName = new Object[1];
        decodeString(null, nameOffset, null, "", decodedName);
        SharedPreferences sharedPreferences = context.getSharedPreferences(((String) decodedName[0]).intern(), 0);
        // An unspecified spec with size 0 resolves to 0, so the offset is 127.
        int keyOffset = 127 - View.resolveSizeAndState(0, 0, 0);
        Object[] decodedKey = new Object[1];
        decodeString(null, keyOffset, null, "", decodedKey);
        // A new id is written only when the key is missing, so an existing id is never replaced.
        if (!sharedPreferences.contains(((String) decodedKey[0]).intern())) {
            int branch = flowCounter + 93;
            flowState = branch % 128;
            SharedPreferences.Editor editor;
            Object storeKey;
            if (branch % 2 != 0) {
                editor = sharedPreferences.edit();
                float length = PointF.length(0.0F, 0.0F);
                // PointF.length(0, 0) is 0, so the sign expression is -1 and 124 % -1 evaluates to
                // 0.
                int storeOffset = 124 % (length > 2.0F ? 1 : length == 2.0F ? 0 : -1);
                Object[] decodedStoreKey = new Object[1];
                decodeString(null, storeOffset, null, "", decodedStoreKey);
                storeKey = decodedStoreKey[0];
            } else {
                editor = sharedPreferences.edit();
                float length = PointF.length(0.0F, 0.0F);
                // The same zero length gives a sign of 0 here, so this branch uses offset 127.
                int storeOffset = (length > 0.0F ? 1 : length == 0.0F ? 0 : -1) + 127;
                Object[] decodedStoreKey = new Object[1];
                decodeString(null, storeOffset, null, "", decodedStoreKey);
                storeKey = decodedStoreKey[0];
            }
            // apply updates the in-memory preferences at once and writes to disk later, so the
            // read below sees the new id.
            editor.putString(((String) storeKey).intern(), UUID.randomUUID().toString()).apply();
        }
        // Shifting the cache size right by 24 gives 0 for sizes below 16777216, leaving the offset
        // at 127.
        int valueOffset = (ViewConfiguration.getMaximumDrawingCacheSize() >> 24) + 127;
        Object[] decodedValueKey = new Object[1];
        decodeString(null, valueOffset, null, "", decodedValueKey);
        // The default is null, so an absent value falls through to the exception below.
        String string = sharedPreferences.getString(((String) decodedValueKey[0]).intern(), null);
        if (string != null) {
            ChallengeInputEnvelope challengeInputEnvelope = new ChallengeInputEnvelope(string);
            int after = flowCounter + 61;
            flowState = after % 128;
            if (after % 2 != 0) {
                ((Object) null).hashCode();
                throw null;
            }
            return challengeInputEnvelope;
        }
        // With both arguments 0, resolveSize returns 0, so the message offset is 127.
        int messageOffset = View.resolveSize(0, 0) + 127;
        Object[] decodedMessage = new Object[1];
        decodeString(null, messageOffset, null, "", decodedMessage);
        String message = ((String) decodedMessage[0]).intern();
        // Reached only when no string is stored under the value key, even after the write above.
        throw new com.amazonaws.waf.mobilesdk.b.getInput(message);
    }

    public ChallengeInputEnvelope readDifficulty() {
        int parity = 2 % 2;
        StringBuilder sb = new StringBuilder().append(UUID.randomUUID().toString());
        String suffix;
        int next;
        // The setting changes only which decode call supplies the suffix and which constant steps
        // flowState.
        if (this.config.isBackgroundRefreshEnabled()) {
            // Shifting the fling velocity right by 16 gives 0 for values below 65536, so the
            // offset is 127.
            int offset = (ViewConfiguration.getMinimumFlingVelocity() >> 16) + 127;
            Object[] decoded = new Object[1];
            decodeString(null, offset, null, "", decoded);
            suffix = ((String) decoded[0]).intern();
            next = flowState + 71;
        } else {
            int offset = 127 - KeyEvent.getDeadChar(0, 0);
            Object[] decoded = new Object[1];
            decodeString(null, offset, null, "", decoded);
            suffix = ((String) decoded[0]).intern();
            next = flowState + 25;
        }
        flowCounter = next % 128;
        int nextParity = next % 2;
        // The result is the 36-character UUID text followed directly by the suffix, with no
        // separator.
        String value = sb.append(suffix).toString();
        return new ChallengeInputEnvelope(value);
    }

    @Override
    public final Map<values.getInput, ChallengeSupplier<ChallengeInputEnvelope>> getChallengeInputEnvelope() {
        int parity = 2 % 2;
        HashMap hashMap = new HashMap();
        // Each anonymous supplier reaches the enclosing instance through ChallengeObject.this, so
        // it reads that instance's current context and configuration.
        hashMap.put(values.getInput.INPUT, new ChallengeSupplier() {
            @Override
            public final ChallengeInputEnvelope get() {
                return ChallengeObject.this.readInput();
            }
        });
        hashMap.put(values.getInput.VALUES, new ChallengeSupplier() {
            @Override
            public final ChallengeInputEnvelope get() {
                return ChallengeObject.this.readValues();
            }
        });
        hashMap.put(values.getInput.PACKAGE_NAME, new ChallengeSupplier() {
            @Override
            public final ChallengeInputEnvelope get() {
                return ChallengeObject.this.readPackageName();
            }
        });
        hashMap.put(values.getInput.TOKEN, new ChallengeSupplier() {
            @Override
            public final ChallengeInputEnvelope get() {
                return ChallengeObject.this.readToken();
            }
        });
        hashMap.put(values.getInput.SEED, new ChallengeSupplier() {
            @Override
            public final ChallengeInputEnvelope get() {
                return ChallengeObject.this.readSeed();
            }
        });
        hashMap.put(values.getInput.TIMING, new ChallengeSupplier() {
            @Override
            public final ChallengeInputEnvelope get() {
                return ChallengeObject.this.readTiming();
            }
        });
        hashMap.put(values.getInput.FLAGS, new ChallengeSupplier() {
            @Override
            public final ChallengeInputEnvelope get() {
                return ChallengeObject.this.readFlags();
            }
        });
        hashMap.put(values.getInput.PREFERENCE_FLAG, new ChallengeSupplier() {
            @Override
            public final ChallengeInputEnvelope get() {
                return ChallengeObject.this.readPreferenceFlag();
            }
        });
        hashMap.put(values.getInput.CHALLENGE_TYPE, new ChallengeSupplier() {
            @Override
            public final ChallengeInputEnvelope get() {
                return ChallengeObject.this.readChallengeType();
            }
        });
        hashMap.put(values.getInput.DIFFICULTY, new ChallengeSupplier() {
            @Override
            public final ChallengeInputEnvelope get() {
                return ChallengeObject.this.readDifficulty();
            }
        });
        int next = flowCounter + 95;
        flowState = next % 128;
        int nextParity = next % 2;
        return hashMap;
    }

    // Decodes an obfuscated string and stores it in result[0].
    private static void decodeString(int[] codes, int offset, String charSource, String byteSource, Object[] result) {
        try {
            Object byteValue = byteSource;
            int parity = 2 % 2;
            if (byteSource != null) {
                int next = decodeSeed + 85;
                decodeCounter = next % 128;
                if (next % 2 != 0) {
                    byteSource.getBytes("");
                    throw null;
                }
                byteValue = byteSource.getBytes("");
            }
            byte[] bytes = (byte[]) byteValue;
            Object charValue;
            if (charSource != null) {
                int next = decodeCounter + 103;
                decodeSeed = next % 128;
                int nextParity = next % 2;
                charValue = charSource.toCharArray();
            } else {
                charValue = charSource;
            }
            char[] chars = (char[]) charValue;
            CharCursor cursor = new CharCursor();
            // The local copy is replaced by a mapped array, so the static decodeTable itself is
            // never changed.
            char[] table = ChallengeObject.decodeTable;
            if (table != null) {
                int length = table.length;
                char[] mapped = new char[length];
                for (int j = 0; j < length; j++) {
                    char c = table[j];
                    char mappedChar;
                    try {
                        Object[] args = {(int) c};
                        // Metric acts as a cache keyed by an int, so each reflected method is
                        // looked up through getHmac only once and then reused.
                        Object method = com.amazonaws.waf.mobilesdk.a.values.Metric.get(332349963);
                        if (method == null) {
                            int nameLength = 60 - (ViewConfiguration.getScrollDefaultDelay() >> 16);
                            long packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0);
                            method = ((Class) com.amazonaws.waf.mobilesdk.a.values.getHmac(nameLength,
                                    (char) (packedPositionForGroup < 0L ? -1 : packedPositionForGroup == 0L ? 0 : 1),
                                    ImageFormat.getBitsPerPixel(0) + 188)).getMethod("", int.class);
                            com.amazonaws.waf.mobilesdk.a.values.Metric.put(332349963, method);
                        }
                        // Invokes a static method with the character passed as an int and unboxes
                        // the returned Character.
                        mappedChar = (Character) ((Method) method).invoke(null, args);
                    } catch (Throwable e) {
                        // Rethrows the wrapped cause of a failed reflective call, so callers see
                        // the original exception rather than the reflection wrapper.
                        Throwable cause = e.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw e;
                    }
                    mapped[j] = mappedChar;
                }
                table = mapped;
            }
            // The shift comes from decodeKey through a second cached reflective method and is
            // applied to every character in the chosen branch.
            int keySeed = decodeKey;
            int shift;
            try {
                Object[] args = {keySeed};
                Object method = com.amazonaws.waf.mobilesdk.a.values.Metric.get(-674224197);
                if (method == null) {
                    int nameLength = TextUtils.indexOf("", '0') + 58;
                    float scrollFriction = ViewConfiguration.getScrollFriction();
                    method = ((Class) com.amazonaws.waf.mobilesdk.a.values.getHmac(nameLength,
                            (char) ((scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1) + 37976),
                            TextUtils.indexOf("", "", 0))).getMethod("", int.class);
                    com.amazonaws.waf.mobilesdk.a.values.Metric.put(-674224197, method);
                }
                shift = (Integer) ((Method) method).invoke(null, args);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            if (useByteSource) {
                // The cursor carries both the length and the current index across the loop and the
                // reflected call.
                cursor.length = bytes.length;
                char[] decoded = new char[cursor.length];
                cursor.index = 0;
                while (cursor.index < cursor.length) {
                    // Each byte, plus the offset, indexes the mapped table, and the shift is
                    // subtracted from the table entry.
                    decoded[cursor.index] = (char) (table[bytes[cursor.length - 1
                            - cursor.index] + offset] - shift);
                    try {
                        // The loop body never increments cursor.index, so the loop moves forward
                        // only through this reflected call, which receives the cursor as both
                        // arguments.
                        Object[] args = new Object[2];
                        args[1] = cursor;
                        args[0] = cursor;
                        Object method = com.amazonaws.waf.mobilesdk.a.values.Metric.get(1512526856);
                        if (method == null) {
                            float minVolume = AudioTrack.getMinVolume();
                            long elapsedCpuTime = android.os.Process.getElapsedCpuTime();
                            method = ((Class) com.amazonaws.waf.mobilesdk.a.values.getHmac(57
                                    - (minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1),
                                    (char) ((elapsedCpuTime < 0L ? -1 : elapsedCpuTime == 0L ? 0 : 1) + 37976),
                                    TextUtils.lastIndexOf("", '0', 0) + 1)).getMethod("", Object.class, Object.class);
                            com.amazonaws.waf.mobilesdk.a.values.Metric.put(1512526856, method);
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
                String value = new String(decoded);
                int next = decodeCounter + 79;
                decodeSeed = next % 128;
                if (next % 2 == 0) {
                    throw null;
                }
                // Storing the result and returning here means the char and code branches run only
                // when useByteSource is false.
                result[0] = value;
                return;
            }
            // Unlike the byte branch, this branch subtracts the offset from each source character
            // before indexing the table.
            if (useCharSource) {
                cursor.length = chars.length;
                char[] decoded = new char[cursor.length];
                cursor.index = 0;
                while (cursor.index < cursor.length) {
                    decoded[cursor.index] = (char) (table[chars[cursor.length - 1
                            - cursor.index] - offset] - shift);
                    try {
                        Object[] args = new Object[2];
                        args[1] = cursor;
                        args[0] = cursor;
                        Object method = com.amazonaws.waf.mobilesdk.a.values.Metric.get(1512526856);
                        if (method == null) {
                            long elapsedCpuTime = android.os.Process.getElapsedCpuTime();
                            method = ((Class) com.amazonaws.waf.mobilesdk.a.values.getHmac((elapsedCpuTime < 0L ? -1
                                    : elapsedCpuTime == 0L ? 0 : 1) + 56,
                                    (char) (37977 - TextUtils.getCapsMode("", 0, 0)),
                                    -1 - ImageFormat.getBitsPerPixel(0))).getMethod("", Object.class, Object.class);
                            com.amazonaws.waf.mobilesdk.a.values.Metric.put(1512526856, method);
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
                result[0] = new String(decoded);
                return;
            }
            // Reached only when both flags are false; codes must then be non-null or this line
            // throws.
            cursor.length = codes.length;
            char[] decoded = new char[cursor.length];
            cursor.index = 0;
            while (cursor.index < cursor.length) {
                int next = decodeCounter + 85;
                decodeSeed = next % 128;
                int nextIndex;
                if (next % 2 == 0) {
                    int position = cursor.index;
                    int total = cursor.length;
                    decoded[position] = (char) (table[codes[0 / cursor.index] + offset] >> shift);
                    nextIndex = cursor.index;
                } else {
                    // Reads codes from the end, indexes the table at code minus offset, subtracts
                    // the shift, and advances the index by one.
                    decoded[cursor.index] = (char) (table[codes[cursor.length - 1
                            - cursor.index] - offset] - shift);
                    nextIndex = cursor.index + 1;
                }
                cursor.index = nextIndex;
            }
            result[0] = new String(decoded);
        } catch (Throwable thrown) {
            // Rethrows any failure unchanged, including checked exceptions, without declaring them
            // on this method.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Setting both flags to true makes decodeString always take the byte branch while they keep
     * these values.
     */
    static void initDecoder() {
        useByteSource = true;
        useCharSource = true;
        decodeTable = new char[]{};
        decodeKey = 366534047;
    }

    /**
     * Because the cast to T is erased at runtime, the original throwable is thrown as is; the
     * RuntimeException return type lets callers write throw before the call.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

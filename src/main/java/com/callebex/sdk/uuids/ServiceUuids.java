/*
 * Builds a fixed set of UUID constants once, during class initialization. The static initializer
 * loads a 540-character table and a long key. It then cuts the table into fifteen 36-character
 * slices, decodes each with decodeString and parses it with UUID.fromString. Ten results are kept
 * in public constants, and the other five are parsed and dropped. Any failure while loading is
 * rethrown unchecked, which fails class initialization.
 */
package com.callebex.sdk.uuids;

import java.nio.ByteBuffer;
import java.util.UUID;

public abstract class ServiceUuids {

    private static int seed;
    private static long key;

    private static char[] encodedChars;
    public static final UUID FIRST_UUID;
    public static final UUID THIRD_UUID;
    public static final UUID FOURTH_UUID;
    public static final UUID FIFTH_UUID;
    public static final UUID SIXTH_UUID;
    public static final UUID SEVENTH_UUID;
    public static final UUID EIGHTH_UUID;
    public static final UUID TENTH_UUID;
    public static final UUID ELEVENTH_UUID;
    public static final UUID FIFTEENTH_UUID;
    private static int stateIndex = 1;

    static {
        // This must run first, because it sets encodedChars and key, which every decodeString call
        // reads.
        loadEncodedChars();
        // Slice i starts at offset 36 times i, so the last slice at 504 ends exactly at the table
        // size of 540.
        FIRST_UUID = UUID.fromString(decodeString(0, '\0', 36).intern());
        UUID.fromString(decodeString(36, '\0', 36).intern());
        THIRD_UUID = UUID.fromString(decodeString(72, '\ud305', 36).intern());
        FOURTH_UUID = UUID.fromString(decodeString(108, '\0', 36).intern());
        FIFTH_UUID = UUID.fromString(decodeString(144, '\0', 36).intern());
        SIXTH_UUID = UUID.fromString(decodeString(180, '\0', 36).intern());
        SEVENTH_UUID = UUID.fromString(decodeString(216, '\0', 36).intern());
        EIGHTH_UUID = UUID.fromString(decodeString(252, '\u211d', 36).intern());
        UUID.fromString(decodeString(288, '\u334f', 36).intern());
        TENTH_UUID = UUID.fromString(decodeString(324, '\0', 36).intern());
        ELEVENTH_UUID = UUID.fromString(decodeString(360, '\uffaa', 36).intern());
        UUID.fromString(decodeString(396, '\0', 36).intern());
        UUID.fromString(decodeString(432, '\0', 36).intern());
        UUID.fromString(decodeString(468, '\uee66', 36).intern());
        FIFTEENTH_UUID = UUID.fromString(decodeString(504, '\uc325', 36).intern());
        int next = seed + 41;
        stateIndex = next % 128;
        int parity = next % 2;
    }

    /**
     * Decodes {@code length} characters of the encoded table starting at {@code offset},
     * XOR-ing each with its position times the key and with {@code mask}.
     */
    private static String decodeString(int offset, char mask, int length) {
        int unused = 2 % 2;
        char[] out = new char[length];
        for (int index = 0; index < length; ++index)
        {
            int next = seed + 93;
            int current = stateIndex = next % 128;
            int parity = next % 2;
            // The XOR is done in long arithmetic, and the cast keeps only the low 16 bits. At
            // index 0 the key term is 0, so the result is just the table char XOR mask.
            out[index] =
            ((char)
            ((int)
            (encodedChars[offset + index]
            ^ index * key
            ^ mask)));
            int following = current + 19;
            seed = following % 128;
            if (following % 2 != 0) {
                int ignored = 4 / 4;
            }
        }
        return new String(out);
    }

    static void loadEncodedChars() {
        try {
            char[] chars = new char[540];
            // The bytes are read as big-endian chars, two bytes per char, into the 540-slot array.
            ByteBuffer.wrap(""
                    .getBytes("ISO-8859-1")).asCharBuffer().get(chars, 0, 540);
            encodedChars = chars;
            key = -941918410843598240L;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // Erasure makes this cast unchecked, so checked throwables pass through. The
        // RuntimeException return type lets callers write throw rethrow(...).
        throw (T) thrown;
    }

}

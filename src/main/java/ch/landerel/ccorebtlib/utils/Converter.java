/*
 * Static helpers that read unsigned big-endian integers from bytes, write an int back as bytes,
 * and print bytes as hex.
 */
package ch.landerel.ccorebtlib.utils;

/**
 * Byte conversions of the CCore protocol; multi-byte values are big endian.
 */
public final class Converter {

    private Converter() {
    }

    /**
     * @return The bytes as upper case hex, e.g. "0A1B"; an empty string for null.
     */
    public static String bytesToHex(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        StringBuilder hex = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // Masking with 0xFF prints a negative byte as two digits, e.g. -1 gives FF rather than
            // a sign-extended value.
            hex.append(String.format("%02X", b & 0xFF));
        }
        return hex.toString();
    }

    /**
     * @return The unsigned value of up to 4 bytes, e.g. 01 02 03 gives 0x010203.
     */
    public static int bytesToInt(byte[] bytes) {
        int value = 0;
        for (byte b : bytes) {
            // Each byte shifts the total 8 bits left. With more than 4 bytes the leading ones are
            // shifted out, and 4 bytes with the top bit set give a negative int.
            value = (value << 8) | (b & 0xFF);
        }
        return value;
    }

    /**
     * @return The value of up to 2 bytes, e.g. 01 02 gives 0x0102 and 07 gives 7.
     */
    public static short bytesToShort(byte[] bytes) {
        // Keeps only the low 16 bits, so 80 00 gives -32768.
        return (short) bytesToInt(bytes);
    }

    /**
     * @return The 4 bytes of value.
     */
    public static byte[] intToBytes(int value) {
        // Most significant byte first, e.g. 0x01020304 gives 01 02 03 04.
        return new byte[]{(byte) (value >>> 24), (byte) (value >>> 16), (byte) (value >>> 8), (byte) value};
    }
}

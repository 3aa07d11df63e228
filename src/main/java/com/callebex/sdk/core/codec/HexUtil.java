/*
 * Converts between byte arrays and upper-case hex strings, two characters per byte.
 */
package com.callebex.sdk.core.codec;

public final class HexUtil {
    private HexUtil() {
    }

    /** Upper-case hex of the bytes; "" for null. */
    public static String toHex(byte[] data) {
        if (data == null) return "";
        StringBuilder sb = new StringBuilder(data.length * 2);
        // Masking with 0xFF turns each byte into 0 to 255, so the byte -1 prints as FF.
        for (byte b : data) sb.append(String.format("%02X", b & 0xFF));
        return sb.toString();
    }

    /** Bytes of a hex string; null when it is null or not hex of whole bytes. */
    public static byte[] fromHex(String hex) {
        // An odd length, such as "ABC", returns null before any decoding.
        if (hex == null || hex.length() % 2 != 0) return null;
        byte[] out = new byte[hex.length() / 2];
        for (int i = 0; i < out.length; i++) {
            // Character.digit accepts both letter cases, so "a0" and "A0" both decode to the byte
            // 0xA0. Any other character gives -1, and the whole result is null.
            int hi = Character.digit(hex.charAt(2 * i), 16), lo = Character.digit(hex.charAt(2 * i + 1), 16);
            if (hi < 0 || lo < 0) return null;
            out[i] = (byte) (hi << 4 | lo);
        }
        return out;
    }
}

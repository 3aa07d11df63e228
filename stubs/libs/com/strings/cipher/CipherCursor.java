// Stand-in for the string-hiding helper com.strings.cipher used by the WAF token SDK: cursor and key setup of a cipher; decodes nothing.
package com.strings.cipher;

public final class CipherCursor {
    public int position;
    public int offset;

    // Returns a copy of the input; no key stream is applied.
    public static char[] prepare(long key, char[] input, int seed) {
        return input.clone();
    }
}

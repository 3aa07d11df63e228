/*
 * Static reordering of a char array by mask bits; shuffle does not use the two int fields.
 */
package com.lorrivel.io;

public final class CharShuffler {
    public int first;
    public int second;

    public static char[] shuffle(long mask, char[] chars, int flag) {
        char[] result = new char[chars.length];
        int selectedIndex = 0;
        int fallbackIndex = 4;

        for (int i = 0; i < chars.length; i++)
            if ((mask >>> i & 1) == flag && selectedIndex < 4) {
                result[selectedIndex] = chars[i];
                selectedIndex++;
            } else if (fallbackIndex < result.length) {
                result[fallbackIndex] = chars[i];
                fallbackIndex++;
            } else {
                result[selectedIndex] = chars[i];
                selectedIndex++;
            }
        return result;
    }
}

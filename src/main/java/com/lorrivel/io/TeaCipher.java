/*
 * Runs one 64-bit block through a Feistel loop of the given number of rounds, using per-round
 * subkeys and four byte-indexed lookup tables, and writes the two halves swapped into result.
 */
package com.lorrivel.io;

public final class TeaCipher {
    public static void process(int v0, int v1, boolean encrypting, int rounds, int[] key, int[][] s, int[] result) {
        // Decryption reverses key in place so the subkeys apply last to first, then restores it;
        // key needs at least rounds entries.
        if (!encrypting) {
            reverse(key);
        }

        for (int i = 0; i < rounds; i++) {
            int x = v0 ^ key[i];
            v1 ^= s[3][x & 0xFF] + (s[2][x >>> 8 & 0xFF] ^ s[1][x >>> 16 & 0xFF] + s[0][x >>> 24]);
            v0 = v1;
            v1 = x;
        }

        v0 ^= key[key.length - 2];
        v1 ^= key[key.length - 1];

        if (!encrypting) {
            reverse(key);
        }
        result[0] = v1;
        result[1] = v0;
    }

    private static void reverse(int[] a) {
        for (int i = 0; i < a.length / 2; i++) {
            int t = a[i];
            a[i] = a[a.length - i - 1];
            a[a.length - i - 1] = t;
        }
    }
}

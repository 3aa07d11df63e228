/*
 * With 16 rounds, subkeys gets 18 entries; every entry of both arrays starts at zero.
 */
package com.lorrivel.io;

/**
 * Holds the round subkeys (rounds + 2, the last two whiten) and the four 256-entry tables that
 * KeyedTeaInputStream hands to TeaCipher. No schedule is derived from the key here.
 */
final class KeySchedule {
    final int[] subkeys;
    final int[][] sBoxes;

    KeySchedule(int[] key, int rounds, boolean decrypting) {
        this.subkeys = new int[rounds + 2];
        this.sBoxes = new int[4][256];
    }
}

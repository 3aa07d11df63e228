/*
 * Decrypts 8-byte blocks from the wrapped stream with a TEA-style round loop whose four key words
 * are derived in the constructor from the first two entries of key. Block reading, read-ahead end
 * detection and padding removal follow the same fillBlock scheme as KeyedTeaInputStream. Mode 3
 * chains each block to the previous ciphertext starting from the IV, while other modes decrypt
 * blocks independently.
 */
package com.lorrivel.io;

import java.io.BufferedInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class TeaInputStream extends FilterInputStream {

    /**
     * 2^15 × (√5 − 1) ≈ 40503.9 truncates to 40503, which is above the short range and wraps to
     * −25033 in the cast.
     */
    private static final short DELTA = (short) (Math.pow(2.0, 15.0) * (Math.sqrt(5.0) - 1.0));

    private final int key0;
    private final int key1;
    private final int key2;

    private final int key3;
    private final int rounds;

    private int mode;
    private int nextByte;
    private int position;
    private int limit;

    private byte[] block;
    private byte[] previous;
    private byte[] cipherCopy;

    public TeaInputStream(InputStream in, int[] key, int modulus, byte[] iv, int rounds, int mode) throws IOException {
        super(new BufferedInputStream(in, 4096));
        nextByte = Integer.MAX_VALUE;
        block = new byte[8];
        previous = new byte[8];
        cipherCopy = new byte[8];
        position = 8;
        limit = 8;

        // Clamped to 5..16, e.g. 3 becomes 5.
        this.rounds = Math.min(Math.max(rounds, 5), 16);
        this.mode = mode;

        if (mode == 3) {
            System.arraycopy(iv, 0, previous, 0, 8);
        }

        long A = key[0] & 0xFFFFFFFFL;
        long B = key[1] & 0xFFFFFFFFL;
        // Example: key[0] = 1 and key[1] = 2 give source 0x0000000100000002; the masks keep
        // negative ints from sign-extending into the high half.
        long source = A << 32 | B;

        // A zero modulus derives key1 and key3 from DELTA and source shifted right by 3; otherwise
        // the low word is combined with modulus by multiplication and XOR, and key3 is the high
        // word.
        if (modulus == 0) {
            key0 = (int) source;
            key1 = (int) (DELTA * (source >> 3) >> 32);
            key2 = (int) (source >> 32);
            key3 = (int) (DELTA + (source >> 3));
        } else {
            key0 = (int) source;
            key1 = key0 * modulus;
            key2 = key0 ^ modulus;
            key3 = (int) (source >> 32);
        }
    }

    public int read() throws IOException {
        fillBlock();

        if (position >= limit)
            return -1;

        return block[position++] & 0xFF;
    }

    public int read(byte[] bytes, int offset, int length) throws IOException {
        int end = offset + length;

        for (int i = offset; i < end; i++) {
            fillBlock();
            if (position >= limit) {
                // Returns the bytes copied so far, or -1 if none were.
                if (i == offset) return -1;
                return length - (end - i);
            }
            bytes[i] = block[position++];
        }
        return length;
    }

    public long skip(long count) throws IOException {
        long i;
        for (i = 0; i < count && read() != -1; i++) ;
        return i;
    }

    public int available() throws IOException {
        fillBlock();
        return limit - position;
    }

    public boolean markSupported() {
        return false;
    }

    private void decryptBlock() {
        int mask = ~0xFFFFFF;
        int v0 = mask & block[0] << 24 | 0xFF0000 & block[1] << 16 | 0xFF00 & block[2] << 8 | 0xFF & block[3];
        int v1 = mask & block[4] << 24 | 0xFF0000 & block[5] << 16 | 0xFF00 & block[6] << 8 | 0xFF & block[7];

        if (mode == 3) {
            System.arraycopy(block, 0, cipherCopy, 0, block.length);
        }

        for (int i = 0; i < rounds; i++) {
            // Since + binds tighter than ^, the three sums are XORed; the round sum falls from
            // DELTA × rounds down to DELTA × 1, and v1 is updated before v0 using key2 and key3.
            v1 -= (v0 << 4) + key2 ^ v0 + (DELTA * (rounds - i)) ^ (v0 >>> 5) + key3;
            v0 -= (v1 << 4) + key0 ^ v1 + (DELTA * (rounds - i)) ^ (v1 >>> 5) + key1;
        }

        block[0] = (byte) (v0 >> 24);
        block[1] = (byte) (v0 >> 16);
        block[2] = (byte) (v0 >> 8);
        block[3] = (byte) v0;
        block[4] = (byte) (v1 >> 24);
        block[5] = (byte) (v1 >> 16);
        block[6] = (byte) (v1 >> 8);
        block[7] = (byte) v1;

        if (mode == 3) {
            for (int i = 0; i < 8; i++)
                block[i] ^= previous[i];
            System.arraycopy(cipherCopy, 0, previous, 0, cipherCopy.length);
        }
    }

    private int fillBlock() throws IOException {
        int bytesRead;

        if (nextByte == Integer.MAX_VALUE)
            nextByte = in.read();

        // A whole block must be available here; an empty source or a trailing partial block ends
        // in IllegalStateException.
        if (position == 8) {
            block[0] = (byte) nextByte;
            if (nextByte >= 0) {
                int blockLen = 1;
                while (true) {
                    bytesRead = in.read(block, blockLen, 8 - blockLen);
                    if (bytesRead <= 0)
                        break;
                    blockLen += bytesRead;
                    if (blockLen >= 8)
                        break;
                }
                if (blockLen < 8) {
                    throw new IllegalStateException("unexpected block size");
                }
                decryptBlock();
                nextByte = in.read();
                position = 0;
                // Example: a final block ending in byte 2 gives limit 6.
                limit = nextByte < 0 ? 8 - (block[7] & 0xFF) : 8;
            } else {
                throw new IllegalStateException("unexpected block size");
            }
        }

        return limit;
    }
}

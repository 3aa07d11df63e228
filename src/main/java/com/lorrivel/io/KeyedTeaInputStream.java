/*
 * Decrypts a stream of 8-byte blocks on the fly, using TeaCipher.process with the subkeys and
 * tables of a KeySchedule. fillBlock reads one whole block, decrypts it in place and reads one
 * byte ahead so it can tell whether this is the last block and trim its padding. The read, skip
 * and available methods only take bytes from the current block. Mode 2 chains blocks by XOR with
 * the previous ciphertext, starting from the IV; any other mode decrypts blocks independently.
 */
package com.lorrivel.io;

import java.io.BufferedInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class KeyedTeaInputStream extends FilterInputStream {
    /**
     * Ciphertext of the current block, kept so it can become the chaining value after decryption
     * overwrites block.
     */
    private byte[] cipherCopy;
    private final int rounds;

    private int mode;
    private int nextByte;
    /**
     * Index of the next unread byte in block; starting at 8 makes the first read fetch a block.
     */
    private int position;
    /**
     * Count of valid bytes in block: 8, or fewer for the final block once its padding is removed.
     */
    private int limit;

    private byte[] block;
    private byte[] previous;
    private int[] outWords;
    private KeySchedule keySchedule;

    public KeyedTeaInputStream(InputStream in, int[] key, byte[] iv, int rounds, boolean useNonStandard, int mode) throws IOException {
        super(new BufferedInputStream(in, 4096));
        // Integer.MAX_VALUE marks that no byte has been read ahead yet
        nextByte = Integer.MAX_VALUE;
        // Rounds are clamped to 3..16, e.g. 1 becomes 3 and 20 becomes 16.
        this.rounds = Math.min(Math.max(rounds, 3), 16);
        this.block = new byte[8];
        this.previous = new byte[8];
        this.cipherCopy = new byte[8];
        this.outWords = new int[2];
        this.position = 8;
        this.limit = 8;
        this.mode = mode;

        if (mode == 2) {
            // Only mode 2 reads iv, which must then hold at least 8 bytes.
            System.arraycopy(iv, 0, this.previous, 0, 8);
        }
        keySchedule = new KeySchedule(key, this.rounds, true);
    }

    public int read() throws IOException {
        fillBlock();

        if (position >= limit) {
            return -1;
        }
        else {
            byte b = block[position ++];
            return b & 0xFF;
        }
    }

    public int read(byte[] buf, int offset, int len) throws IOException {
        int index = offset + len;
        for (int i = offset; i < index; i ++) {
            fillBlock();

            if (position >= limit) {
                if (i == offset) {
                    return -1;
                } else {
                    // Returns the count copied so far: with len 10 and the stream ending after 6
                    // bytes, this gives 10 - 4 = 6.
                    return len - (index - i);
                }
            }

            buf[i] = block[position ++];
        }

        return len;
    }

    public long skip(long l) throws IOException {
        long i = 0;
        while (i < l) {
            int value = read();
            if (value != -1) {
                i ++;
            } else {
                break;
            }
        }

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
        // Assembles a big-endian word; the masks drop the sign extension of each byte, e.g. byte
        // 0x80 at index 1 contributes 0x800000.
        int x = mask & block[0]<<24 | 0XFF0000 & block[1]<<16 | 0XFF00 & block[2]<<8 | 0xFF &block[3];
        int y = mask & block[4]<<24 | 0XFF0000 & block[5]<<16 | 0XFF00 & block[6]<<8 | 0xFF &block[7];

        if (mode == 2) {
            // Copied before decryption overwrites block in place.
            System.arraycopy(block, 0, this.cipherCopy, 0, block.length);
        }

        TeaCipher.process(x, y, false, this.rounds, this.keySchedule.subkeys, this.keySchedule.sBoxes, this.outWords);

        x = this.outWords[0];
        y = this.outWords[1];

        block[0] = (byte) (x >> 24);
        block[1] = (byte) (x >> 16);
        block[2] = (byte) (x >> 8);
        block[3] = (byte) x;
        block[4] = (byte) (y >> 24);
        block[5] = (byte) (y >> 16);
        block[6] = (byte) (y >> 8);
        block[7] = (byte) y;
        if (this.mode == 2) {
            for (int i = 0; i < 8; i ++) {
                this.block[i] = (byte)(this.block[i] ^ this.previous[i]);
            }
            // This block's ciphertext becomes the XOR value for the next block.
            System.arraycopy(this.cipherCopy, 0, this.previous, 0, this.cipherCopy.length);
        }
    }

    /**
     * Read and decrypt the next block once the current one is used up, and return
     * the number of valid bytes in the block.
     */
    private int fillBlock() throws IOException {
        // The first call primes the read-ahead byte, so an empty source reaches the end-of-stream
        // check below and throws.
        if (nextByte == Integer.MAX_VALUE) {
            nextByte = in.read();
        }

        // Use Block Size 8
        if (position == 8) {
            int totalLen;

            // Read the first byte of the next block
            block[0] = (byte)nextByte;

            // End of stream where a new block is expected
            if (nextByte < 0) {
                throw new IllegalStateException("unexpected block size");
            }
            else {
                // Read the remaining bytes of the block
                totalLen = 1;
                while (true) {
                    int length = in.read(block, totalLen, 8- totalLen);

                    // in.read may return fewer bytes than asked, so the loop keeps reading until 8
                    // bytes are in or the source ends.
                    if (length <= 0) {
                        break;
                    }
                    totalLen += length;
                    if (totalLen >= 8) {
                        break;
                    }
                }

                // Sanity check
                if (totalLen < 8) {
                    throw new IllegalStateException("unexpected block size");
                }

                decryptBlock();

                nextByte = in.read();
                position = 0;

                // Reduce limit by number of padding bytes if the next byte is EOF
                limit = nextByte < 0 ? 8 - (block[7] & 0xFF) : 8;
            }
        }

        return limit;
    }
}

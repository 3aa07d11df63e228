/*
 * Builds outgoing byte messages: divideArray splits a payload into chunks of up to 18 bytes, each
 * prefixed by a two-byte length, and generateSafeCommand pads a command to 10 bytes and appends a
 * truncated HMAC-SHA1 over command plus freeze.
 */
package de.alrilor.devices.ble.cloudboxx.utils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class Tools {

    public static List<byte[]> divideArray(byte[] source) {
        List<byte[]> result = new ArrayList<>();
        final int chunksize = 18;
        for (int start = 0; start < source.length; start = start + chunksize) {
            int end = Math.min(source.length, start + chunksize);
            byte[] chunk = Arrays.copyOfRange(source, start, end);

            // The prefix counts the bytes left from this chunk's start, not the chunk's own size:
            // a 40-byte source gives prefixes 40, 22 and 4 with chunks of 18, 18 and 4.
            int totalLength = source.length - start;
            byte[] length = new byte[2];
            // The low byte comes first, so 300 (0x12C) is written as 0x2C, 0x01.
            length[0] = (byte) (totalLength & 0xFF);
            length[1] = (byte) ((totalLength >> 8) & 0xFF);

            byte[] mes = ByteBuffer.allocate(chunk.length + 2).put(length).order
                (ByteOrder.LITTLE_ENDIAN).put(chunk).array();
            result.add(mes);
        }
        return result;
    }

    public static byte[] generateSafeCommand(byte[] command, byte[] freeze, byte[] key) {
        // command must be at most 10 bytes; a longer one makes this size negative and throws.
        byte[] zeros = new byte[10 - command.length];
        byte[] newCommand = ByteBuffer.allocate(10).put(command).put(zeros).array();

        byte[] toBeHashed = ByteBuffer.allocate(newCommand.length + freeze.length).put
            (newCommand).put(freeze).array();

        try {
            byte[] hmacsha1 = hmacSha1(toBeHashed, key);
            // The 20-byte result is the padded command followed by the first 10 HMAC bytes; if the
            // crypto setup fails, null is returned instead.
            return ByteBuffer.allocate(20).put(newCommand).put(Arrays.copyOfRange(hmacsha1, 0, 10)).array();
        } catch (NoSuchAlgorithmException | InvalidKeyException e) {
            e.printStackTrace();
        }

        return null;
    }

    private static byte[] hmacSha1(byte[] value, byte[] key)
        throws NoSuchAlgorithmException, InvalidKeyException {
        SecretKeySpec secret = new SecretKeySpec(key, "HmacSHA1");
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(secret);

        return mac.doFinal(value);
    }
}

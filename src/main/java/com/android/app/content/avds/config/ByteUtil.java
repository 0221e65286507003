package com.android.app.content.avds.config;

/**
 * Lengths of the ad socket frames: 8 bytes, big-endian.
 */
public class ByteUtil {

    public static byte[] toBytes(int value) {
        byte[] bytes = new byte[8];
        long v = value;
        for (int i = 7; i >= 0; i--) {
            bytes[i] = (byte) (v & 0xff);
            v >>= 8;
        }
        return bytes;
    }

    public static long toLong(byte[] bytes) {
        long value = 0;
        for (byte b : bytes) {
            value = (value << 8) | (b & 0xff);
        }
        return value;
    }
}

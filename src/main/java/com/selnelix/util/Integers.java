package com.selnelix.util;

/**
 * Converts between an int and its 4 bytes, most significant byte first. The two methods are
 * paired: Strings stores lists of ints as BLOBs with them.
 */
public class Integers {

    public static int byteArrayToInt(byte[] b) {
        return ((b[0] & 0xFF) << 24)
                | ((b[1] & 0xFF) << 16)
                | ((b[2] & 0xFF) << 8)
                | (b[3] & 0xFF);
    }

    public static byte[] intToByteArray(int value) {
        return new byte[] {
                (byte) (value >>> 24),
                (byte) (value >>> 16),
                (byte) (value >>> 8),
                (byte) value };
    }
}

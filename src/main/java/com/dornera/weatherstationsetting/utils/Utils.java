package com.dornera.weatherstationsetting.utils;

/**
 * Byte conversions for the frames. Numbers are little-endian (low byte first), except
 * shortToByteArray, which gives the high byte first.
 */
public class Utils {

    public static short getShort(byte[] b, int index) {
        return (short) ((b[index] & 0xff) | (b[index + 1] << 8));
    }

    public static int getInt(byte[] b) {
        return getInt(b, 0);
    }

    private static int getInt(byte[] b, int index) {
        return (b[index] & 0xff) | (b[index + 1] & 0xff) << 8 | (b[index + 2] & 0xff) << 16
                | (b[index + 3] & 0xff) << 24;
    }

    public static float getFloat(byte[] b, int index) {
        return Float.intBitsToFloat(getInt(b, index));
    }

    public static byte[] getBytes(short s) {
        return new byte[]{(byte) s, (byte) (s >> 8)};
    }

    public static byte[] getBytes(int i) {
        return new byte[]{(byte) i, (byte) (i >> 8), (byte) (i >> 16), (byte) (i >> 24)};
    }

    public static byte[] getBytes(float f) {
        return getBytes(Float.floatToIntBits(f));
    }

    public static byte[] shortToByteArray(short s) {
        return new byte[]{(byte) (s >> 8), (byte) s};
    }

    public static byte getByte(char c) {
        return (byte) c;
    }

    /**
     * Lowercase hex, two digits a byte.
     */
    public static String getHexString(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x & 0xff));
        }
        return sb.toString();
    }

    /**
     * Reverses the order of the byte pairs: "12345678" gives "78563412".
     */
    public static String reverseHexString(String hex) {
        StringBuilder sb = new StringBuilder();
        for (int i = hex.length(); i >= 2; i -= 2) {
            sb.append(hex, i - 2, i);
        }
        return sb.toString();
    }

    /**
     * Parses hex text, two digits a byte.
     */
    public static byte[] getBytes(String hex) {
        byte[] b = new byte[hex.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return b;
    }
}

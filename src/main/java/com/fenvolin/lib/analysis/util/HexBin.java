package com.fenvolin.lib.analysis.util;

/**
 * Upper-case hexadecimal encoding of bytes, two characters per byte.
 */
public final class HexBin {

    private static final char[] DIGITS = "0123456789ABCDEF".toCharArray();

    private HexBin() {
    }

    /** e.g. {0x0f, (byte) 0xa0} gives "0FA0"; null gives null. */
    public static char[] encode(byte[] data) {
        if (data == null) {
            return null;
        }
        char[] out = new char[data.length * 2];
        for (int i = 0; i < data.length; i++) {
            out[i * 2] = DIGITS[(data[i] >> 4) & 0x0f];
            out[i * 2 + 1] = DIGITS[data[i] & 0x0f];
        }
        return out;
    }

    /** The reverse of {@link #encode}; null for null or malformed text. */
    public static byte[] decode(String hex) {
        if (hex == null || hex.length() % 2 != 0) {
            return null;
        }
        byte[] out = new byte[hex.length() / 2];
        for (int i = 0; i < out.length; i++) {
            int hi = Character.digit(hex.charAt(i * 2), 16);
            int lo = Character.digit(hex.charAt(i * 2 + 1), 16);
            if (hi < 0 || lo < 0) {
                return null;
            }
            out[i] = (byte) ((hi << 4) | lo);
        }
        return out;
    }
}

/*
 * Hashes a string with MD5 and returns the digest as 32 lowercase hex characters.
 */
package com.fenvolin.lib.utils;

import java.security.MessageDigest;

/**
 * @desc MD5
 */
public class Md5Utils {

    private Md5Utils() {
        throw new AssertionError();
    }

    private static final char HEX_DIGITS[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

    /**
     * 计算字符串的MD5值
     */
    public static String md5(String origin) {
        if (origin == null) {
            return null;
        }
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so the hash of non-ASCII text depends on
            // that charset.
            md.update(origin.getBytes());
            return new String(toHex(md.digest()));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static char[] toHex(byte[] bytes) {
        final int nBytes = bytes.length;
        char[] result = new char[2 * nBytes];
        int j = 0;
        // Each byte gives two chars, high nibble first, so 0xA5 gives 'a' then '5'. Masking before
        // the shift keeps negative bytes from sign-extending.
        for (int i = 0; i < nBytes; i++) {
            // Char for top 4 bits
            result[j++] = HEX_DIGITS[(0xF0 & bytes[i]) >>> 4];
            // Bottom 4
            result[j++] = HEX_DIGITS[(0x0F & bytes[i])];
        }
        return result;
    }
}

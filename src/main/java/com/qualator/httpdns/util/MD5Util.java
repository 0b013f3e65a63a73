/*
 * Hashes a string with MD5 and renders the 16-byte digest as 32 hex characters in upper case.
 */
package com.qualator.httpdns.util;

import java.security.MessageDigest;

/**
 * md5的工具类
 */
public class MD5Util {

    public static String md5(String s) {
        // Null and empty input both give "" without hashing.
        if (s == null || "".equals(s)) return "";
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.update(s.getBytes());
            // The digits are lower-case hex, so toUpperCase() yields, for example, "0A" from the
            // byte 0x0A.
            return (new String(encodeHex(messageDigest.digest()))).toUpperCase();
        } catch (Exception exception) {

        }
        return s;
    }

    private static final char[] DIGITS_LOWER = new char[]{
            '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
            'a', 'b', 'c', 'd', 'e', 'f'};
    private static char[] encodeHex(byte[] bytes) {
        int length = bytes.length;
        // Each byte becomes two characters, so a 16-byte digest gives 32.
        char[] hexChars = new char[length << 1];
        for (int j = 0, k = 0; j < length; j++) {
            // The mask and unsigned shift take the high nibble first, so 0xAB gives 'a' then 'b'.
            hexChars[(k++)] = DIGITS_LOWER[((bytes[j] & 0xF0) >>> 4)];
            hexChars[(k++)] = DIGITS_LOWER[(bytes[j] & 0xF)];
        }

        return hexChars;
    }
}

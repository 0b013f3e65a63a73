package com.jalnelix.android.lib.ut.util;

import android.text.TextUtils;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;

/**
 * Utility functions for encoding and hashing.
 */
public class EncodeUtil {

    public static String base64(String source) {
        if (TextUtils.isEmpty(source)) {
            return "";
        }
        try {
            byte[] base64str = Base64.encode(source.getBytes("UTF-8"), Base64.DEFAULT);
            source = new String(base64str, "UTF-8");
            // Base64.DEFAULT breaks lines every 76 characters and ends with a newline. Stripping
            // whitespace gives a single line, and Base64 output never contains '*'.
            return source.replaceAll("[\\s*\t\n\r]", "");
        } catch (UnsupportedEncodingException e) {
            DebugLog.logError(e.getMessage());
            return "";
        }
    }
    public static String md5(String decript) {
        // The result is 32 lowercase hex characters, and empty or null input gives "". getBytes()
        // uses the default charset, which is UTF-8 on Android.
        if (TextUtils.isEmpty(decript)) {
            return "";
        }
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(decript.getBytes());
            return new String(encodeHex(digest.digest()));
        } catch (Exception e) {
            return decript;
        }
    }

    /**
     * Used to build output as Hex
     */
    private static final char[] DIGITS_LOWER = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a',
            'b', 'c', 'd', 'e', 'f' };

    /**
     * Converts an array of bytes into an array of characters representing the hexidecimal values of each byte in order.
     * The returned array will be double the length of the passed array, as it takes two characters to represent any
     * given byte.
     *
     * @param data
     *            a byte[] to convert to Hex characters
     * @return A char[] containing lower-case hexadecimal characters
     */
    private static char[] encodeHex(byte[] data) {
        int l = data.length;
        char[] out = new char[l << 1];
        for (int i = 0, j = 0; i < l; i++) {
            // The mask widens the signed byte to 0..255 first, so the shift gives 0..15. For
            // example, 0xAB gives 'a' then 'b'.
            out[j++] = DIGITS_LOWER[(0xF0 & data[i]) >>> 4];
            out[j++] = DIGITS_LOWER[0x0F & data[i]];
        }
        return out;
    }
}

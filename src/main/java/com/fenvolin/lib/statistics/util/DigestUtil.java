package com.fenvolin.lib.statistics.util;

import java.security.MessageDigest;

/**
 * The MD5 digest of a text as lowercase hex; empty when it can't be computed.
 */
public final class DigestUtil {

    private DigestUtil() {
    }

    public static String digest(String text) {
        if (text == null) {
            return "";
        }
        try {
            byte[] hash = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder builder = new StringBuilder(hash.length * 2);
            for (byte b : hash) {
                builder.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
            }
            return builder.toString();
        } catch (Exception e) {
            return "";
        }
    }
}

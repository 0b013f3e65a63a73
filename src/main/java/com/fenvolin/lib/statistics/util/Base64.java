package com.fenvolin.lib.statistics.util;

import java.nio.charset.Charset;

/**
 * Base64 text of bytes and back (standard alphabet, no line breaks).
 */
public final class Base64 {
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private Base64() {
    }

    public static String encode(byte[] data) {
        return data == null ? null : android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
    }

    public static String encode(String text) {
        return text == null ? null : encode(text.getBytes(UTF_8));
    }

    public static byte[] decode(String text) {
        return text == null ? null : android.util.Base64.decode(text, android.util.Base64.DEFAULT);
    }
}

package com.jalnelix.android.lib.wdaccount.core.utils;

import android.util.Base64;

import java.nio.charset.Charset;

/**
 * The first step of the password obfuscation: the password's UTF-8 bytes in Base64.
 */
public class StringScrambler {

    public static String encode(String text) {
        if (text == null) {
            return null;
        }
        return Base64.encodeToString(text.getBytes(Charset.forName("UTF-8")), Base64.NO_WRAP);
    }
}

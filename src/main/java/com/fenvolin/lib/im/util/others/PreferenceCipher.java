package com.fenvolin.lib.im.util.others;

import android.util.Base64;

import java.nio.charset.Charset;

/**
 * 聊天模块存进 SharedPreferences 的字符串的编码：UTF-8 再 Base64；不是 Base64 的值按原文返回
 */
public class PreferenceCipher {

    private static final Charset UTF8 = Charset.forName("UTF-8");

    public static String encrypt(String value) {
        if (value == null) {
            return null;
        }
        return Base64.encodeToString(value.getBytes(UTF8), Base64.NO_WRAP);
    }

    public static String decrypt(String value) {
        if (value == null) {
            return null;
        }
        try {
            return new String(Base64.decode(value, Base64.NO_WRAP), UTF8);
        } catch (IllegalArgumentException e) {
            return value;
        }
    }
}

package com.fenvolin.qualator.buyer.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * The stored form of the ids the collected-shop table keeps: Base64 of their UTF-8 text.
 */
public final class StringCodec {

    private StringCodec() {
    }

    public static String decode(String value) {
        if (value == null) {
            return null;
        }
        return new String(Base64.decode(value, Base64.NO_WRAP), StandardCharsets.UTF_8);
    }
}

/*
 * Encodes bytes as single-line Base64 with NO_WRAP, so no line breaks are added; null input gives
 * null.
 */
package com.jalnelix.android.lib.adapter;

import android.util.Base64;

import com.jalnelix.android.lib.adaptee.Encoder;

public final class Base64Encoder implements Encoder {
    @Override
    public String encode(byte[] data) {
        if (data == null) {
            return null;
        }

        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

}

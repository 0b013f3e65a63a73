/*
 * Decodes Base64 text into bytes with NO_WRAP; null input gives null, and malformed text makes
 * Base64.decode throw IllegalArgumentException.
 */
package com.jalnelix.android.lib.adapter;

import android.util.Base64;

import com.jalnelix.android.lib.adaptee.Decoder;

public final class VDBase64Decoder implements Decoder {
    @Override
    public byte[] decode(String data) {
        if (data == null) {
            return null;
        }
        return Base64.decode(data, Base64.NO_WRAP);
    }
}

/*
 * Reversible string codec. encode XORs the UTF-8 bytes with a repeating key and then
 * Base64-encodes them; decode runs the same steps in reverse order, so decode(encode(s, k), k)
 * returns s.
 */
package com.jalnelix.android.lib.stringfog;

import android.util.Base64;

import java.io.UnsupportedEncodingException;

public final class StringFogCodec {

    public static String encode(String data, String key) {
        byte[] result;
        try {
            result = xorBytes(data.getBytes("UTF-8"), key);
            // Flag 2 is Base64.NO_WRAP, which keeps the output on a single line.
            return new String(Base64.encode(result, 2));
        } catch (UnsupportedEncodingException e) {
            result = xorBytes(data.getBytes(), key);
            return new String(Base64.encode(result, 2));
        }
    }

    public static String decode(String data, String key) {
        byte[] result = xorBytes(Base64.decode(data, 2), key);
        try {
            return new String(result, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return new String(result);
        }
    }

    private static byte[] xorBytes(byte[] data, String key) {
        int size = data.length;
        int kenLength = key.length();
        // j wraps to 0 at the key length, e.g. a 3-char key applies chars 0,1,2,0,1 to five bytes;
        // the array is changed in place, and an empty key with non-empty data throws at charAt.
        for (int i = 0, j = 0; i < size; i++, j++) {
            if (j >= kenLength) {
                j = 0;
            }
            data[i] = (byte) (data[i] ^ key.charAt(j));
        }
        return data;
    }
}

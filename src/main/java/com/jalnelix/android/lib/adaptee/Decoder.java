package com.jalnelix.android.lib.adaptee;

/**
 * Turns text back into the bytes it encodes.
 */
public interface Decoder {
    byte[] decode(String data);
}

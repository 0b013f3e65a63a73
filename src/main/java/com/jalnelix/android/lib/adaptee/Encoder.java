package com.jalnelix.android.lib.adaptee;

/**
 * Turns bytes into text.
 */
public interface Encoder {
    String encode(byte[] data);
}

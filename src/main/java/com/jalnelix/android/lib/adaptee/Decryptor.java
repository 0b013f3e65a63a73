package com.jalnelix.android.lib.adaptee;

import android.util.Pair;

import java.io.IOException;

/**
 * Decrypts a payload (its bytes and the key).
 */
public interface Decryptor {
    byte[] decrypt(Pair<byte[], String> data) throws IOException;
}

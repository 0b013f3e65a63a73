package com.jalnelix.android.lib.adaptee;

import android.util.Pair;

import java.io.IOException;

/**
 * Encrypts a payload (its bytes and the key).
 */
public interface Encryptor {
    byte[] encrypt(Pair<byte[], String> data) throws IOException;
}

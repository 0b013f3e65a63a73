package com.jalnelix.android.lib.ut.core;

/**
 * Encrypts a packed batch of logs for upload (see {@link Encryptor}).
 */
public final class LogEncryptor {

    private LogEncryptor() {
    }

    public static byte[] encrypt(byte[] packed) {
        return Encryptor.encrypt(packed);
    }
}

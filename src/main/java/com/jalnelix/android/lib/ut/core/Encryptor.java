package com.jalnelix.android.lib.ut.core;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the tracking library's stored logs and requests with the library's AES key (the
 * scheme of {@link AesCrypto}, on bytes).
 */
public final class Encryptor {

    private Encryptor() {
    }

    public static byte[] encrypt(byte[] data) {
        return run(Cipher.ENCRYPT_MODE, data);
    }

    public static byte[] decrypt(byte[] data) {
        return run(Cipher.DECRYPT_MODE, data);
    }

    private static byte[] run(int mode, byte[] data) {
        try {
            SecretKeySpec key = new SecretKeySpec(AesCrypto.DEFAULT_KEY.getBytes(AesCrypto.UTF_8), AesCrypto.ALGORITHM);
            Cipher cipher = Cipher.getInstance(AesCrypto.TRANSFORMATION);
            cipher.init(mode, key, new IvParameterSpec(new byte[cipher.getBlockSize()]));
            return cipher.doFinal(data);
        } catch (Exception e) {
            throw new IllegalStateException("log cipher failed", e);
        }
    }
}

package com.fenvolin.lib.statistics.util;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES of the statistics library: the key text is hashed to an AES key; encryption gives Base64
 * text, decryption takes the ciphertext bytes.
 */
public final class CryptoUtil {
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

    private CryptoUtil() {
    }

    public static String encrypt(byte[] data, String key) throws Exception {
        return Base64.encode(cipher(Cipher.ENCRYPT_MODE, key).doFinal(data));
    }

    public static byte[] decrypt(byte[] data, String key) throws Exception {
        return cipher(Cipher.DECRYPT_MODE, key).doFinal(data);
    }

    private static Cipher cipher(int mode, String key) throws Exception {
        byte[] keyBytes = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(mode, new SecretKeySpec(keyBytes, "AES"), new IvParameterSpec(new byte[cipher.getBlockSize()]));
        return cipher;
    }
}

package com.qualator.lib.connect;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The session key of the long connection: made anew for every connection and handed to the
 * server in the handshake. Packet bodies marked encrypted are AES/CBC with a random IV sent in
 * front of the cipher text.
 */
public final class EncryHelper {
    private static final SecureRandom RANDOM = new SecureRandom();
    private static volatile byte[] sKey;

    private EncryHelper() {
    }

    public static synchronized void initAESKey() {
        byte[] key = new byte[16];
        RANDOM.nextBytes(key);
        sKey = key;
    }

    public static byte[] getAESKey() {
        byte[] key = sKey;
        return key == null ? null : key.clone();
    }

    public static byte[] encryptData(byte[] data) throws ConnectException.EncryptException {
        byte[] key = sKey;
        if (key == null) {
            throw new ConnectException.EncryptException("no session key");
        }
        try {
            byte[] iv = new byte[16];
            RANDOM.nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
            byte[] encrypted = cipher.doFinal(data);
            byte[] out = new byte[iv.length + encrypted.length];
            System.arraycopy(iv, 0, out, 0, iv.length);
            System.arraycopy(encrypted, 0, out, iv.length, encrypted.length);
            return out;
        } catch (Exception e) {
            throw new ConnectException.EncryptException(e);
        }
    }

    public static byte[] decryptData(byte[] data) throws ConnectException.EncryptException {
        byte[] key = sKey;
        if (key == null) {
            throw new ConnectException.EncryptException("no session key");
        }
        if (data == null || data.length < 16) {
            throw new ConnectException.EncryptException("data too short");
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(data, 0, 16));
            return cipher.doFinal(data, 16, data.length - 16);
        } catch (Exception e) {
            throw new ConnectException.EncryptException(e);
        }
    }
}

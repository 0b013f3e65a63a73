/*
 * Encrypts strings with AES in CBC mode with PKCS5 padding and returns Base64 text, and decrypt
 * reverses that. The one-argument methods pass DEFAULT_KEY to the two-argument ones. Both
 * directions build the key from the key string's UTF-8 bytes and build the IV the same way, so
 * output from encrypt only decrypts with the same key string. Failures inside the try blocks are
 * logged and reported as null.
 */
package com.jalnelix.android.lib.ut.core;

import android.text.TextUtils;
import android.util.Base64;

import com.jalnelix.android.lib.ut.util.DebugLog;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Aes加密／解密工具类
 */
public class AesCrypto {
    public static final String UTF_8 = "UTF-8";
    public static final String ALGORITHM = "AES";
    public static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    public static final String DEFAULT_KEY = "AES_KEY_PLACEHOLDER_32_BYTES_XXX";

    /**
     * AES加密
     * 
     * @param plainText 待加密的数据
     * @return 加密后的数据
     */
    public static String encrypt(String plainText) {
        return encrypt(DEFAULT_KEY, plainText);
    }

    /**
     * AES加密
     * 
     * @param key 密钥
     * @param plainText 待加密的数据
     * @return 加密后的数据
     */
    public static String encrypt(String key, String plainText) {
        // Null or empty input returns an empty string without touching the cipher.
        if (TextUtils.isEmpty(plainText)) {
            return "";
        }
        try {
            // The key's UTF-8 byte length must be a valid AES key size (16, 24 or 32 bytes), or
            // cipher.init throws and the method returns null.
            SecretKeySpec keyspec = new SecretKeySpec(key.getBytes(UTF_8), ALGORITHM);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            // A fresh block-sized array (16 bytes for AES) with Java's default contents; decrypt
            // builds the identical array, which the round trip depends on.
            byte[] iv = new byte[cipher.getBlockSize()];
            IvParameterSpec ivParams = new IvParameterSpec(iv);
            cipher.init(Cipher.ENCRYPT_MODE, keyspec, ivParams);
            byte[] encrypted = cipher.doFinal(plainText.getBytes(UTF_8));
            // Base64.DEFAULT wraps lines, so whitespace is stripped to return single-line text.
            return Base64.encodeToString(encrypted, Base64.DEFAULT).replaceAll("[\\s*\t\n\r]", "");
        } catch (Exception e) {
            DebugLog.logError("加密失败." + e.toString());
            return null;
        }
    }

    /**
     * AES解密
     * 
     * @param cipherText 待解密的数据
     * @return 解密后的数据
     */
    public static String decrypt(String cipherText) {
        return decrypt(DEFAULT_KEY, cipherText);
    }

    /**
     * AES解密
     * 
     * @param key 密钥
     * @param cipherText 待解密的数据
     * @return 解密后的数据
     */
    public static String decrypt(String key, String cipherText) {
        // Decoding sits outside the try, so null or malformed Base64 throws to the caller instead
        // of returning null.
        byte[] encrypted = Base64.decode(cipherText, Base64.DEFAULT);
        try {
            SecretKeySpec keyspec = new SecretKeySpec(key.getBytes(UTF_8), ALGORITHM);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            byte[] iv = new byte[cipher.getBlockSize()];
            IvParameterSpec ivParams = new IvParameterSpec(iv);
            cipher.init(Cipher.DECRYPT_MODE, keyspec, ivParams);
            byte[] original = cipher.doFinal(encrypted);

            return new String(original, UTF_8);
        } catch (Exception e) {
            DebugLog.logError("解密失败." + e);
        }
        return null;
    }
}

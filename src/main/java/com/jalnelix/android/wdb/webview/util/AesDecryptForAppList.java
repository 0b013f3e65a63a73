/*
 * Encrypts and decrypts strings with AES in CBC mode with PKCS5 padding. The key is the UTF-8
 * bytes of a caller-supplied string, and ciphertext travels as Base64 text. Both methods build the
 * IV the same way, so encrypt's output decrypts with the same key. Failures in the cipher steps
 * are logged and come back as null rather than as exceptions.
 */
package com.jalnelix.android.wdb.webview.util;

import android.util.Log;

import com.fenvolin.lib.statistics.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesDecryptForAppList {
    private static final String KEY_ALGIROTHM = "AES";
    private static final String CIPHER_ALGIROTHM = "AES/CBC/PKCS5Padding";
    private static final String CHARSET = "UTF-8";

    /**
     * AES accepts only 16, 24 or 32 key bytes, so a key string of any other UTF-8 length makes
     * init throw and the method return null.
     */
    public static String encrypt(String encryptKey, String encryptContent) {
        try {
            Log.i("AesDecryptForAppList","=========||encryptContent:{}||========" + encryptContent + "");
            SecretKeySpec key = new SecretKeySpec(encryptKey.getBytes(CHARSET), KEY_ALGIROTHM);
            Cipher cipher = Cipher.getInstance(CIPHER_ALGIROTHM);
            // The IV length equals the block size, 16 bytes for AES, and decrypt builds the
            // identical array, which is what lets the two round-trip.
            byte[] iv = new byte[cipher.getBlockSize()];
            cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
            byte[] result = cipher.doFinal(encryptContent.getBytes(CHARSET));
            return Base64.encode(result);
        } catch (Exception e) {
            Log.e("AesDecryptForAppList","AES加密失败,content is:{}."+encryptContent+e);
        }
        return null;
    }

    public static String decrypt(String decryptKey, String str) {
        // Decoding runs before the try block, so an exception it throws reaches the caller instead
        // of becoming null.
        byte[] source = Base64.decode(str);
        try {
            Log.i("AesDecryptForAppList","=========||decryptContent:{}||========" + str + "");
            SecretKeySpec key = new SecretKeySpec(decryptKey.getBytes(CHARSET), KEY_ALGIROTHM);
            Cipher cipher = Cipher.getInstance(CIPHER_ALGIROTHM);
            byte[] iv = new byte[cipher.getBlockSize()];
            cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(iv));
            byte[] result = cipher.doFinal(source);
            return new String(result, CHARSET);
        } catch (Exception e) {
           Log.e("AesDecryptForAppList","AES解密失败,encrypted:{}."+str+e);
        }
        return null;
    }
}

/*
 * Decrypts a byte array with AES in ECB mode with PKCS5 padding, using a key given as hex text
 * that a local parser turns into raw key bytes before the cipher is built.
 */
package com.jalnelix.android.lib.adapter;

import android.content.Context;
import android.util.Pair;

import com.jalnelix.android.lib.adaptee.Decryptor;

import java.io.IOException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class AesDecryptor implements Decryptor {
    private Context appContext;

    public AesDecryptor(Context context) {
        appContext = context.getApplicationContext();
    }

    @Override
    public byte[] decrypt(Pair<byte[], String> data) throws IOException {
        try {
            // The pair carries the ciphertext in first and the hex key in second; any failure,
            // such as a key that is not 16, 24 or 32 bytes after parsing, is printed and the
            // method returns null.
            return decryptAes(data.second, data.first);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    private static byte[] hexToBytes(String s) {
        byte[] result = new byte[s.length() / 2];
        for (int i = 0; i < result.length; i++) {
            // Two characters make one byte, high nibble first: "1f" gives (1 << 4) | 15 = 31;
            // characters above '9' are read as lowercase letters, and a trailing odd character is
            // ignored.
            result[i] = (byte) (((hexDigitValue(s.charAt(2 * i)) & 0x0f) << 4) | (hexDigitValue(s.charAt(2 * i + 1)) & 0x0f));
        }
        return result;
    }

    private static byte[] decryptAes(String password, byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        SecretKeySpec keySpec = new SecretKeySpec(hexToBytes(password), "AES");
        cipher.init(Cipher.DECRYPT_MODE, keySpec);

        return cipher.doFinal(data);
    }


    private static int hexDigitValue(char c) {
        if (c <= '9')
            return c - '0';
        else
            return 10 + (c - 'a');
    }

}

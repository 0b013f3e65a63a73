package com.fenvolin.payment.util;

import com.fenvolin.payment.widget.PasswordInputEditText;

/**
 * Encrypts a card field for the cashier server with RSA. {@link #KEY} stands for the cashier's
 * current public key, the one the last init or card-list answer gave; any other key is used as
 * given.
 */
public class EncryptUtils {

    public static final String KEY = "cashier";

    /** The field encrypted and Base64-encoded, or "" when it is empty or can't be encrypted. */
    public static String encrypt(String text, String key) {
        String publicKey = KEY.equals(key) ? PasswordInputEditText.publicKey : key;
        return RsaUtils.encryptString(text, publicKey);
    }
}

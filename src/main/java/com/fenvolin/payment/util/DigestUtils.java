package com.fenvolin.payment.util;

import android.content.Context;

import java.security.MessageDigest;

/**
 * A stable digest of this device and app (SHA-256 of the device id and package name, in hex), which
 * names the device to the cashier's fingerprint checks without sending the id itself.
 */
public class DigestUtils {

    public static String getDigest(Context context) {
        String source = PaymentUtils.getDeviceId(context) + ":" + context.getPackageName();
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(source.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}

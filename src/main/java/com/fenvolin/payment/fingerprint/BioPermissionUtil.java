package com.fenvolin.payment.fingerprint;

import android.content.Context;

import com.fenvolin.payment.R;

import java.util.HashSet;
import java.util.Set;

/**
 * Whether fingerprint pay can run for a scene: the device supports it and a key was prepared for
 * the scene in this process; and the words for a failed check.
 */
public class BioPermissionUtil {

    /** The device has no fingerprint support. */
    public static final int ERR_NOT_SUPPORTED = 2;

    private static final Set<String> readyScenes = new HashSet<>();

    static synchronized void markAuthKeyReady(String scene) {
        readyScenes.add(scene);
    }

    public static synchronized boolean isAuthKeyReady(Context context, String scene) {
        return com.tencent.b.b.c_2.a() && readyScenes.contains(scene);
    }

    public static synchronized void removeAuthKey(String scene) {
        readyScenes.remove(scene);
    }

    public static boolean isBioPayAvailable(Context context, String scene) {
        return com.tencent.b.a.c_2.b(context) && isAuthKeyReady(context, scene);
    }

    public static String getErrorMessage(Context context, int code) {
        return context.getString(code == ERR_NOT_SUPPORTED ? R.string.pay_system_has_no_fingerprint : R.string.pay_try_again);
    }
}

/*
 * Loads the native "thor" library once, when the class is initialized. Each public static method
 * forwards its arguments unchanged to a private native method with the matching suffix. The static
 * block tries System.loadLibrary up to three times and counts a load as good only when native_v
 * returns a non-empty string. If every attempt fails and ThorManager already has a Context, it
 * retries through NativeLibraryLoader. The resolver it passes there takes its APK path from
 * ThorManager's ThorApkProvider.
 */
package com.jalnelix.android.lib.protocol.thor;

import android.content.Context;
import android.util.Log;

import java.util.Map;

import framework.hr.ApkPathResolver;
import framework.hr.NativeLibraryLoader;

public final class ThorNativeBridge {
    static {
        boolean isLoadSuccessful = false;
        int loadNumAttempts = 0;
        // A throw from loadLibrary or native_v is caught and printed, and the loop moves to the
        // next attempt. A load that succeeds but reports an empty version is also retried.
        while (loadNumAttempts < 3 && !isLoadSuccessful) {
            loadNumAttempts ++;
            try {
                System.loadLibrary("thor");
                String version = native_v();

                if (version != null && version.length() > 0) {
                    isLoadSuccessful = true;
                }
                // Logged at error level on every attempt, whether it succeeded or not.
                Log.e("ThorNativeBridge","loadLibrary isLoadSuccessful：" + isLoadSuccessful + " loadNumAttempts:" + loadNumAttempts);
                Log.e("ThorNativeBridge", "version from System.loadLibrary(): " + version);

            } catch (Throwable ex) {
                ex.printStackTrace();
            }
        }
        if (!isLoadSuccessful) {

            // The Context is read during class initialization. If ThorManager.init has not run by
            // then, the fallback is skipped, and a later native call throws UnsatisfiedLinkError.
            final Context context = ThorManager.getInstance().getContext();
            if (context != null) {
                NativeLibraryLoader.loadLibrary(context, "thor", 4, new ApkPathResolver() {
                    @Override
                    public String getApkPath(Context context, String apkPath, String path) {
                        ThorApkProvider apkProvider = ThorManager.getInstance().getApkProvider();
                        if (apkProvider != null) {
                            return apkProvider.apkPath(context, apkPath, path);
                        }
                        return null;
                    }
                });
            }
        }

    }

    public static String v() {
        return native_v();
    }

    public static String abi() {
        return native_abi();
    }

    public static byte[] e(Context context, String plain, byte[] bytes) {
        return native_e(context, plain, bytes);
    }

    public static byte[] d(Context context, String cipher, byte[] bytes) {
        return native_d(context, cipher, bytes);
    }

    public static String s(Context context, String content, Map<String, String> formParams) {
        return native_s(context, content, formParams);
    }

    public static byte[] s_e(Context context, String keyName, byte[] bytes) {
        return native_s_e(context, keyName, bytes);
    }

    public static byte[] s_d(Context context, String keyName, byte[] bytes) {
        return native_s_d(context, keyName, bytes);
    }

    public static String s_s(Context context, String keyName, Map<String, String> formParams) {
        return native_s_s(context, keyName, formParams);
    }

    public static String s_a(Context context, String keyName) {
        return native_s_a(context, keyName);
    }

    private static native String native_abi();

    private static native String native_v();

    private static native byte[] native_e(Context context, String plain, byte[] bytes);

    private static native byte[] native_d(Context context, String cipher, byte[] bytes);

    private static native String native_s(Context context, String content, Map<String, String> formParams);

    private static native byte[] native_s_e(Context context, String keyName, byte[] bytes);

    private static native byte[] native_s_d(Context context, String keyName, byte[] bytes);

    private static native String native_s_s(Context context, String keyName, Map<String, String> formParams);

    private static native String native_s_a(Context context, String keyName);
}

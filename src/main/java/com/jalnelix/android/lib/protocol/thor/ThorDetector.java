package com.jalnelix.android.lib.protocol.thor;

import android.content.Context;
import android.os.Build;

import java.io.File;

/**
 * Looks at the device the app runs on: rooted, an emulator, hooked by a framework, or a cloned
 * (parallel) copy of the app.
 */
public final class ThorDetector {
    private static final String[] SU_PATHS = {
            "/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/sbin/su", "/vendor/bin/su",
            "/su/bin/su", "/data/local/xbin/su", "/data/local/bin/su", "/system/app/Superuser.apk"};
    private static final String[] HOOK_CLASSES = {
            "de.robv.android.xposed.XposedBridge", "de.robv.android.xposed.XposedHelpers",
            "com.saurik.substrate.MS"};

    private ThorDetector() {
    }

    public static boolean isRoot(Context context) {
        if (Build.TAGS != null && Build.TAGS.contains("test-keys")) {
            return true;
        }
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }

    public static boolean isEmulator(Context context) {
        String fingerprint = String.valueOf(Build.FINGERPRINT);
        String model = String.valueOf(Build.MODEL);
        String product = String.valueOf(Build.PRODUCT);
        String hardware = String.valueOf(Build.HARDWARE);
        return fingerprint.startsWith("generic") || fingerprint.contains("emulator")
                || model.contains("Emulator") || model.contains("Android SDK built for")
                || product.contains("sdk") || hardware.contains("goldfish") || hardware.contains("ranchu")
                || (Build.BRAND != null && Build.BRAND.startsWith("generic")
                && Build.DEVICE != null && Build.DEVICE.startsWith("generic"));
    }

    public static boolean isHook(Context context) {
        for (String name : HOOK_CLASSES) {
            try {
                Class.forName(name, false, ClassLoader.getSystemClassLoader());
                return true;
            } catch (Throwable ignore) {
            }
        }
        for (StackTraceElement element : new Throwable().getStackTrace()) {
            String className = element.getClassName();
            if (className.contains("xposed") || className.contains("substrate")) {
                return true;
            }
        }
        return false;
    }

    /**
     * A cloned copy runs from a data directory that is not the app's own.
     */
    public static boolean isParallel(Context context) {
        if (context == null) {
            return false;
        }
        String dataDir = context.getApplicationInfo() != null ? context.getApplicationInfo().dataDir : null;
        if (dataDir == null) {
            return false;
        }
        String packageName = context.getPackageName();
        int count = 0;
        int index = dataDir.indexOf(packageName);
        while (index >= 0) {
            count++;
            index = dataDir.indexOf(packageName, index + packageName.length());
        }
        return count > 1 || (!dataDir.startsWith("/data/data/") && !dataDir.startsWith("/data/user/")
                && !dataDir.startsWith("/data/user_de/") && dataDir.startsWith("/data/"));
    }
}

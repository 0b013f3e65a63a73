/*
 * Static helpers that read the app's version name and tell whether the current process and the
 * device are 64-bit, logging checked failures and falling back to an empty string or false.
 */
package com.android.jalnelix.lib.dync.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;
import android.util.Log;

import com.yl.lib.privacy_proxy.PrivacyProxyCall;

import java.util.Arrays;

public class DeviceUtil {
    private static final String TAG = "DeviceUtil";

    public static String getAppVersion(Context context) {
        String appVersion = null;
        try {
            PackageManager manager = context.getPackageManager();
            // Flags 0 asks for basic package info only, which is enough to read versionName.
            PackageInfo info = PrivacyProxyCall.Proxy.getPackageInfo(manager, context.getPackageName(), 0);
            appVersion = info.versionName;
        } catch (RuntimeException e) {
            // Runtime exceptions propagate to the caller; only checked ones are logged and turned
            // into the empty-string result.
            throw e;
        } catch (Exception e) {
            // the proxy declares no checked exceptions, but may still throw NameNotFoundException
            Log.w(TAG, e.getMessage(), e);
        }

        // A missing or null versionName yields "", so callers never get null.
        if (null == appVersion) {
            appVersion = "";
        }
        return appVersion;
    }


    public static boolean is64Process() {

        boolean is64Process = false;
        try {
            //SDK版本不低于23的时候，才去获取该进程下ABI
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Below API 23 the result stays false, even in a 64-bit process.
                is64Process = Process.is64Bit();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.w(TAG, e.getMessage(), e);
        }

        return is64Process;
    }

    public static boolean is64Device() {

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (Build.SUPPORTED_64_BIT_ABIS != null && Build.SUPPORTED_64_BIT_ABIS.length > 0) {
                    // Only arm64-v8a counts, so a device listing only other 64-bit ABIs such as
                    // x86_64 returns false, as does any device below API 21.
                    return Arrays.asList(Build.SUPPORTED_64_BIT_ABIS).contains("arm64-v8a");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.w(TAG, e.getMessage(), e);
        }
        return false;
    }
}

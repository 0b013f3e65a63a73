/*
 * Static device and app queries that report failures through the log and return a fallback ("" or
 * false) instead of throwing.
 */
package framework.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.yl.lib.privacy_proxy.PrivacyProxyCall;

import java.util.Arrays;

public class DeviceUtil {
    private static final String TAG = "DeviceUtil";

    /**
     * 获取VersionName
     */
    public static String getVersionName(Context context) {
        String versionName = null;

        try {
            // Package info is read through PrivacyProxyCall.Proxy with flags 0 rather than
            // directly from the PackageManager.
            PackageInfo info = PrivacyProxyCall.Proxy.getPackageInfo(context.getPackageManager(), context.getPackageName(), 0);
            versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.w(TAG, e.getMessage(), e);
        }
        // Callers always get a non-null string; "" means the version could not be read.
        return versionName == null ? "" : versionName;
    }

    /**
     * Reports whether the current process runs as 64-bit, which can be false on a device that
     * supports arm64.
     */
    public static boolean is64BitRuntime() {
        boolean is64Bit = false;
        try {
            // Process.is64Bit exists only from API 23, so older devices report false.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                is64Bit = android.os.Process.is64Bit();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.w(TAG, e.getMessage(), e);
        }
        return is64Bit;
    }

    public static boolean supportsArm64() {

        try {
            // SUPPORTED_64_BIT_ABIS exists only from API 21; older devices fall through to false.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                String[] supported_64_bit_abis = Build.SUPPORTED_64_BIT_ABIS;
                // True only when "arm64-v8a" is listed; a device offering only other 64-bit ABIs
                // returns false.
                return supported_64_bit_abis != null && supported_64_bit_abis.length > 0 && Arrays.asList(supported_64_bit_abis).contains("arm64-v8a");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.w(TAG, e.getMessage(), e);
        }

        return false;
    }
}

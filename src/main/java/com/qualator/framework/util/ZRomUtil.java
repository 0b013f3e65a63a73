/*
 * Detects whether the system ROM has changed between runs by comparing a fingerprint of the form
 * "rom|brand|sdk" with the one saved in the "z_rom_uid" preferences. The ROM part comes from a
 * getprop lookup whose property key depends on the device brand. checkSystemRomChange computes its
 * answer once per process and caches it. On SDK levels below Q it always reports false without
 * reading or writing preferences, and otherwise it saves the fingerprint whenever it is new or
 * different.
 */
package com.qualator.framework.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import com.qualator.framework.annotation.Export;
import com.qualator.framework.bundle.BundleFileUtil;
import com.qualator.framework.install.HostRuntimeArgs;
import com.qualator.framework.monitor.MonitorHelper;

import java.io.IOException;

@Export
public class ZRomUtil {
    private static final String ROM_UID_KEY = "rom_uid_key";
    /**
     * null means not yet checked in this process.
     */
    private static Boolean bSystemRomChanged;
    /**
     * Cached fingerprint; getZuid rebuilds it while it is empty.
     */
    private static String mZuid;

    /**
     * 校验设备的RomUid,看看是否变更
     * <p>
     * 1.默认:bSystemRomChanged是false
     * 2.查询本地的RomUid是否存在
     * 2.1. 如果存在,则校验新生成的romUid和旧romUid是否相等,如果不相等,则bSystemRomChanged是true,更新本地的RomUid为新值;如果相等,不处理;
     * 2.2. 如果不存在,则bSystemRomChanged依旧是false,更新本地的RomUid为新值.
     */
    public static boolean checkSystemRomChange() {
        if (bSystemRomChanged != null) {
            return bSystemRomChanged;
        }

        // The fingerprint is built even below Q, so getZuid callers later reuse the cached value.
        mZuid = getZuid();

        if (!isSpecialOSVersion()) {
            bSystemRomChanged = false;
            return bSystemRomChanged;
        }

        String localRomUID = loadZUidFromSp();
        // Nothing is stored yet: the current fingerprint is saved and no change is reported.
        if (TextUtils.isEmpty(localRomUID)) {
            bSystemRomChanged = false;
            saveZUidFromSp(mZuid);
        } else {
            // A mismatch reports a change and overwrites the stored value, so the next process
            // start compares against the new fingerprint.
            bSystemRomChanged = !localRomUID.equals(mZuid);
            if (bSystemRomChanged) {
                saveZUidFromSp(mZuid);
            }
        }

        return bSystemRomChanged;
    }

    public static String getZuid() {
        if (TextUtils.isEmpty(mZuid)) {
            mZuid = buildZUid();
        }

        return mZuid;
    }

    private static String buildZUid() {
        StringBuilder sb = new StringBuilder();

        try {
            String versionName = "ro.build.display.id";
            // The property key depends on the brand: Vivo and Oppo each get their own key, and
            // every other brand uses ro.build.display.id.
            if (isVivo()) {
                versionName = "ro.build.software.version";
            } else if (isOppo()) {
                versionName = "sys.build.display.full_id";
            }
            String rom = getRomVersion(versionName);
            String brand = Build.BRAND;
            int sdk_int = Build.VERSION.SDK_INT;

            // If getRomVersion returned null, StringBuilder appends the text "null", e.g. a null
            // ROM on brand B at SDK 30 gives "null|B|30".
            sb
                    .append(rom).append("|").append(brand)
                    .append("|").append(sdk_int);
        } catch (Exception e) {
            // On an exception, whatever has been appended so far is still returned, and the error
            // is reported.
            e.printStackTrace();
            MonitorHelper.reportError("buildZUid fail");
        }
        ZLogger.getDefaultLogger().d("buildZUid is " + sb);

        return sb.toString();
    }

    public static String getRomVersion(String key) {
        Process cat = null;
        try {
            // Runs getprop with the key in a child process and reads its output; the process is
            // destroyed in finally, and the method returns null on an IOException.
            cat = Runtime.getRuntime().exec("getprop " + key);
            return BundleFileUtil.readFromInputStream(cat.getInputStream());
        } catch (IOException e) {
        } finally {
            if (cat != null) {
                cat.destroy();
            }
        }
        return null;
    }

    private static boolean isVivo() {
        // Upper-casing the brand makes the match case-insensitive.
        return "VIVO".equals(Build.BRAND.toUpperCase());
    }

    private static boolean isOppo() {
        return "OPPO".equals(Build.BRAND.toUpperCase());
    }

    private static boolean isSpecialOSVersion() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    private static String loadZUidFromSp() {
        String uid = getSharedPreferences().getString(ROM_UID_KEY, "");
        ZLogger.getDefaultLogger().d("loadZUidFromSp is " + uid);
        return uid;
    }

    private static void saveZUidFromSp(String value) {
        ZLogger.getDefaultLogger().d("saveZUidFromSp is " + value);
        // apply writes asynchronously, but the in-memory value is visible to later reads in this
        // process straight away.
        getSharedPreferences().edit().putString(ROM_UID_KEY, value).apply();
    }

    private static SharedPreferences getSharedPreferences() {
        return HostRuntimeArgs.mApplication.getSharedPreferences("z_rom_uid", Context.MODE_PRIVATE);
    }

}

/*
 * Reports whether the device appears rooted by running a fixed sequence of checks and caching the
 * first verdict. It also holds a MAC-address string and a parser for MAC values wrapped in JSON.
 * isRooted calls checkRoot once; the first matching check records a short label in rootReason and
 * ends the sequence. execCommand runs a process and returns its standard output lines.
 */
package com.jalnelix.android.lib.ut.util;

import android.os.Build;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class RootDetector {

    private static volatile String macAddress = null;

    /**
     * Null is normalised to "", so callers never receive null.
     */
    public static String getMacAddress() {
        if (TextUtils.isEmpty(macAddress)) {
            macAddress = "";
        }
        return macAddress;
    }

    private static String parseMac(String nsa) throws JSONException {
        // Text wrapped in braces is upper-cased as a whole and parsed as JSON, and its "MAC" key
        // is read; optString yields "" when that key is missing. Other text is simply upper-cased,
        // and null stays null.
        return (nsa != null && nsa.startsWith("{") && nsa.endsWith("}")) ? new JSONObject(nsa.toUpperCase()).optString("MAC") : (nsa != null ? nsa.toUpperCase() : null);
    }

    /**
     * Null means the checks have not run yet; volatile makes the cached verdict visible to other
     * threads.
     */
    private static volatile Boolean rootedCache;

    public static boolean isRooted() {

        if (rootedCache != null) {
            return rootedCache;
        }

        // Concurrent first calls may each run checkRoot. Any Throwable caches false, so a failed
        // check is never retried.
        try {
            rootedCache = checkRoot();
            return rootedCache;
        } catch (Throwable e) {
            e.printStackTrace();
            rootedCache = false;
            return false;
        }
    }

    /**
     * Stays "" until a check matches, so it is meaningful only after isRooted has returned true.
     */
    private static volatile String rootReason = "";

    public static String getRootReason() {
        return rootReason;
    }

    /**
     * 是否root
     */
    static boolean checkRoot() {
        if (hasTestKeys()) {
            rootReason = "debug";
            return true;
        }

        if (hasSuperuserApk()) {
            rootReason = "superuser";
            return true;
        }

        if (hasSuBinaryPath()) {
            rootReason = "su_path";
            return true;
        }

        if (hasSuCommand()) {
            rootReason = "su_with";
            return true;
        }

        if (hasBusyboxCommand()) {
            rootReason = "busybox";
            return true;
        }

        return false;
    }



    /**
     * 判断测试秘钥
     */
    static boolean hasTestKeys() {
        String buildTags = Build.TAGS;
        // "test-keys" in the build tags means the system image was signed with test keys.
        return buildTags != null && buildTags.contains("test-keys");
    }

    /**
     * 判断Superuser.apk
     */
    static boolean hasSuperuserApk() {
        try {
            if (new File("/system/app/Superuser.apk").exists()) {
                return true;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * 判断su程序
     */
    static boolean hasSuBinaryPath() {
        String[] paths = new String[]{
                "/system/bin/",
                "/system/xbin/",
                "/system/sbin/",
                "/sbin/",
                "/vendor/bin/"
        };

        try {
            for (String path : paths) {
                if (new File(path + "").exists()) return true;
            }
        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        }

        return false;
    }

    /**
     * 通过执行命令判断su
     */
    static boolean hasSuCommand() {
        if (execCommand(new String[]{}) != null)
            return true;
        else
            return false;
    }

    /**
     * 通过执行命令判断busybox
     */
    static synchronized boolean hasBusyboxCommand() {
        try {
            if (execCommand(new String[]{}) != null)
                return true;
            else
                return false;
        } catch (Exception e) {
            return false;
        }

    }

    /**
     * Returns the process's standard output lines, or null when there is no output or any
     * Throwable occurs. The reader is closed and the process destroyed in finally on every path.
     */
    static ArrayList<String> execCommand(String[] command){
        Process process = null;
        BufferedReader successResult = null;
        ArrayList<String> result = null;
        try {
            process = Runtime.getRuntime().exec(command);
            successResult = new BufferedReader(new InputStreamReader(process.getInputStream()));
            result = new ArrayList();
            String line;
            while ((line = successResult.readLine()) != null) {
                result.add(line);
            }
            if(result.size() == 0) return null;
            return result;
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                if (successResult != null) {
                    successResult.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (process != null) {
                process.destroy();
            }
        }
    }
}

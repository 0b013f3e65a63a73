/*
 * Decides whether the device looks rooted by running a fixed sequence of build-tag, file and
 * shell-command checks. It caches the answer in a volatile Boolean and records in rootReason which
 * check matched first. isRooted is the entry point, and getRootReason is meaningful only after it
 * has run. getMacAddress stands apart: it returns a cached string and fills it with a constant
 * default when it is empty.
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

public class RootChecker {

    private static volatile String macAddress;
    private static volatile Boolean rooted;
    private static volatile String rootReason = "";

    public static String getMacAddress() {
        if (TextUtils.isEmpty(macAddress)) {
            macAddress = "02:00:00:00:00:00";
        }

        return macAddress;
    }

    private static String parseMacAddress(String macAddress) throws JSONException {
        boolean isJson = false;
        if (macAddress != null && macAddress.startsWith("{") && macAddress.endsWith("}")) {
            isJson = true;
        }
        if (isJson) {
            JSONObject object = new JSONObject(macAddress.toUpperCase());
            return object.optString("MAC");
        }
        if (macAddress != null) {
            return macAddress.toUpperCase();
        } else {
            return null;
        }
    }

    public static boolean isRooted() {
        // The first call runs checkRoot and caches its answer. An unexpected Throwable is cached
        // as false, so the checks never run again in that process. There is no lock, so two
        // threads making the first call at once may both run the checks.
        if (rooted != null) {
            return rooted;
        }
        try {
            rooted = checkRoot();
            return rooted;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            rooted = false;
            return false;
        }
    }

    public static String getRootReason() {
        return rootReason;
    }
    /**
     * 检查设备是否root(多种路径检查)
     */
    static boolean checkRoot() {
        // Checks stop at the first match, and only a match sets rootReason, so its value depends
        // on this order. A device with both test-keys and an su binary reports debug.
        if (hasTestKeys()) {
            rootReason = "debug";
            return true;
        }
        if (hasSuperuserApk()) {
            rootReason = "superuser";
            return true;
        }
        if (hasSuBinaryInPaths()) {
            rootReason = "su_path";
            return true;
        }
        if (hasSuViaWhich()) {
            rootReason = "su_with";
            return true;
        }
        if (hasBusybox()) {
            rootReason = "busybox";
            return true;
        }
        return false;
    }

    /**
     * 检查设备是否使用test-keys(不自带的标志)
     */
    static boolean hasTestKeys() {
        String buildTags = android.os.Build.TAGS;
        return buildTags != null && buildTags.contains("test-keys");
    }

    /**
     * 检查系统目录中是否有Superuser.apk
     */
    static boolean hasSuperuserApk() {
        try {
            File file = new File("/system/app/Superuser.apk");
            if (file.exists()) {
                return true;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 检查多个系统目录下是否存在su
     */
    static boolean hasSuBinaryInPaths() {
        // Looks for a file named su in each directory. Existence alone counts; its permissions are
        // not checked.
        String[] paths = {"/system/bin/", "/system/xbin/", "/system/sbin/", "/sbin/", "/vendor/bin/"};
        try {
            for (int i = 0; i < paths.length; i++) {
                String path = paths[i];
                File file = new File(path + "su");
                if (file.exists()) {
                    return true;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 检查shell中是否存在su
     */

    static boolean hasSuViaWhich() {
        // Any line printed by which su counts as found, and the exit status is ignored. No output
        // or a failed exec gives null, and so false.
        ArrayList<String> output = runCommand(new String[]{"which","su"});
        if(output != null){
            return true;
        }
        return false;
    }

    static synchronized boolean hasBusybox() {
        try {
            ArrayList<String> output = runCommand(new String[]{ "busybox", "df" });
            if(output != null) {
                return true;
            }
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 运行命令(上述命令都类似)
     */
    static ArrayList<String> runCommand(String[] command) {
        // Reads only standard output until the stream ends, then destroys the process in finally.
        // Empty output is reported as null, the same as a failure such as a missing command, so
        // callers test for null alone.
        BufferedReader stdout = null;
        Process process = null;
        try {

            process = Runtime.getRuntime().exec(command);
            stdout = new BufferedReader( new InputStreamReader(process.getInputStream()));

            ArrayList<String> list = new ArrayList<String>();
            String line;
            while (((line = stdout.readLine()) != null)) {
                list.add(line);
            }

            if (list.size() == 0) {
                return null;
            }

            return list;

        } catch (Throwable t) {
            t.printStackTrace();
        } finally {
            if (stdout != null)
                try {
                    stdout.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            if (process != null) {
                process.destroy();
            }
        }

        return null;
    }
}

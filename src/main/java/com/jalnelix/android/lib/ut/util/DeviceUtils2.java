/*
 * Holds device helpers: starting OAID retrieval and comparing dotted version strings. initOaid
 * runs only on Android 8.0 (API 26) and above, excluding one brand on Android 10 (API 29) and
 * later. It initialises the native library, then hands every OAID delivered to its callback to
 * UTDeviceIdManager. compareVersion is independent of the OAID code.
 */
package com.jalnelix.android.lib.ut.util;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.bun.miitmdid.core.JLibrary;
import com.jalnelix.android.lib.ut.core.manager.UTDeviceIdManager;
import melrelor.tracking2.OaidInitializer;

public final class DeviceUtils2 {

    private DeviceUtils2() {
    }

    public static void initOaid(Context context) {
        // Every Throwable, including native link errors, is caught and printed, so OAID setup
        // failing never stops the caller.
        if (shouldInitOaid()) {
            try {
                JLibrary.InitEntry(context);
                OaidInitializer oaidInitializer = new OaidInitializer(new OaidInitializer.OaidCallback() {
                    @Override
                    public void onOaidReceived(String oaid) {
                        UTDeviceIdManager.getInstance().setOAID(oaid);
                    }
                });
                oaidInitializer.init(context);
            } catch (UnsatisfiedLinkError e) {
                e.printStackTrace();
            } catch (IncompatibleClassChangeError e) {
                e.printStackTrace();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    private static boolean shouldInitOaid() {
        // Runs before the API checks so this brand is excluded even though API 29 and above would
        // otherwise pass.
        if (isSamsungAndroid10()) {
            return false;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return true;
        }
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    private static boolean isSamsungAndroid10() {
        // Brand is lower-cased before the comparison, so the match ignores case.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !TextUtils.isEmpty(Build.BRAND) && TextUtils.equals(Build.BRAND.toLowerCase(), "samsung");
    }

    /**
     * Returns -1, 0 or 1 by comparing numeric segments left to right; inputs must be non-null. For
     * example, "1.10" vs "1.9" gives equal first segments (1 = 1), then 10 > 9, so it returns 1.
     * Characters other than digits and '.' are skipped, so "1.2a" reads as 1.2. A segment missing
     * on one side counts as 0, so "1.0" vs "1" returns 0.
     */
    public static int compareVersion(String version1, String version2) {
        int len1 = version1.length();
        int len2 = version2.length();
        int v1 = 0;
        int v2 = 0;
        int lenIdx1 = 0;
        int lenIdx2 = 0;
        while (true) {
            while (lenIdx1 < len1) { //拿到一个数字
                char char1 = version1.charAt(lenIdx1++);
                if (char1 >= '0' && char1 <= '9') {
                    v1 = v1 * 10 + char1 - '0';
                } else if (char1 == '.') {
                    break;
                }
            }

            while (lenIdx2 < len2) {//拿到一个数字
                char char2 = version2.charAt(lenIdx2++);
                if (char2 >= '0' && char2 <= '9') {
                    v2 = v2 * 10 + char2 - '0';
                } else if (char2 == '.') {
                    break;
                }
            }

            if (v1 < v2) {
                return -1;
            } else if (v1 > v2) {
                return 1;
            } else {
                // Equal segments end the comparison only once both strings are consumed; otherwise
                // both accumulators reset and the next segment is read.
                if (lenIdx1 >= len1 && lenIdx2 >= len2) {
                    return 0;
                }
                v1 = 0;
                v2 = 0;
            }
        }
    }
}

/*
 * Starts an OAID lookup on supported devices and hands the value to UTDeviceIdManager. initOaid
 * first checks shouldInitOaid, then initializes JLibrary with the context and asks an
 * OaidRetriever for the id, whose callback stores it. compareVersions is a separate helper that
 * compares dotted version strings numerically, one segment at a time.
 */
package com.jalnelix.android.lib.ut.util;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.bun.miitmdid.core.JLibrary;
import com.jalnelix.android.lib.ut.core.manager.UTDeviceIdManager;

import framework.hy.OaidRetriever;

/**
 *  用于获取oaid
 */

public final class OaidHelper {

    private OaidHelper() {
        // can not instance
    }

    /**
     * 获取OAID并交给UTDeviceIdManager
     */
    public static void initOaid(Context context) {

        if (!shouldInitOaid()) {
            // 三星 Android 10 及以上不获取
            return;
        }

        // JLibrary.InitEntry runs before the retriever is created. Any error, including native
        // link failures and class mismatches, is only printed, so a failed lookup does not reach
        // the caller and this call sets nothing in UTDeviceIdManager.
        try {
            JLibrary.InitEntry(context);
            OaidRetriever oaidRetriever = new OaidRetriever(new OaidRetriever.OaidCallback() {
                @Override
                public void onOaidReceived(String oaid) {
                    UTDeviceIdManager.getInstance().setOAID(oaid);
                }
            });
            oaidRetriever.requestOaid(context);
        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
        } catch (IncompatibleClassChangeError e) {
            e.printStackTrace();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * True for API 26 and above, except Samsung devices on API 29 and above. A Samsung phone on
     * API 28 passes, and any brand on API 25 is refused.
     */
    private static boolean shouldInitOaid() {
        if (isSamsungAndroid10()) {
            return false;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return true;
        }
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    private static boolean isSamsungAndroid10() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
            && (!TextUtils.isEmpty(Build.BRAND) && TextUtils.equals(Build.BRAND.toLowerCase(), "samsung"))) {
            return true;
        }
        return false;
    }

    /**
     * Compares two versions.
     *
     * @param version1
     *            A version string to compare.
     * @param version2
     *            A version string to compare.
     * @return an integer less than 0 if version1 is less than version2, an integer greater than 0 if version1 is
     *         greater than version2, or 0 if they are equal.
     */
    public static int compareVersions(String version1, String version2) {
        // Each pass reads one segment, skipping characters other than digits and dots, then
        // recurses on the rest. For 1.10 against 1.9 the first segments tie at 1 and then 10 beats
        // 9, giving 1. For 1.0 against 1, the 0 meets an empty rest counted as 0, giving 0. Both
        // arguments must be non-null.
        int len1 = version1.length(), len2 = version2.length();
        int i = 0, j = 0;
        int num1 = 0, num2 = 0;
        while (i < len1) {
            char c = version1.charAt(i++);
            if (c >= '0' && c <= '9') {
                num1 = num1 * 10 + c - '0';
            } else if (c == '.') {
                break;
            }
        }
        while (j < len2) {
            char c = version2.charAt(j++);
            if (c >= '0' && c <= '9') {
                num2 = num2 * 10 + c - '0';
            } else if (c == '.') {
                break;
            }
        }
        if (num1 < num2)
            return -1;
        if (num1 > num2) {
            return 1;
        }
        if (i >= len1 && j >= len2) {
            return 0;
        }
        return compareVersions(version1.substring(i), version2.substring(j));
    }
}

/*
 * Uses reflection to check whether a package is among those the app's AssetManager has loaded,
 * logging the time taken and reporting the result through WebViewHookUtil.
 */
package com.jalnelix.android.wdb.webview.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import java.lang.reflect.Method;

public class WebProviderUtil {

    private final static String TAG = "WebProviderUtil";

    private final static String CHROMIUM_WEBVIEW_PACKAGE = "com.google.android.webview";

    /**
     * 检查指定的包名是否已加载到 AssetManager 中
     *
     * @return 存在或无法判断时返回 true，不存在返回 false
     */
    private static boolean checkPackageExist(Context context, String packageName) {
        // The start time is kept for the elapsed-time logs below.
        long now = SystemClock.elapsedRealtime();

        // Null or empty input counts as "cannot judge" and gives true.
        if (context == null || TextUtils.isEmpty(packageName)) {
            return true;
        }

        boolean packageExist = false;
        try {
            final AssetManager assetManager = context.getResources().getAssets();
            // getAssignedPackageIdentifiers is not public, so it is looked up by name and made
            // accessible; it returns a map from package id to package name.
            final Method m = AssetManager.class.getDeclaredMethod("getAssignedPackageIdentifiers");
            m.setAccessible(true);
            final SparseArray<String> packageIdentifiers = (SparseArray<String>) m.invoke(assetManager);

            if (packageIdentifiers == null) {
                return true;
            }

            // Only the package names (values) are compared; the ids (keys) are ignored.
            for (int i = 0; i < packageIdentifiers.size(); i++) {
                final String assetPackageName = packageIdentifiers.valueAt(i);
                if (packageName.equals(assetPackageName)) {
                    packageExist = true;
                    WebViewHookUtil.reportWebViewIssue(TAG, "", "Package found: " + packageName);

                    Log.e(TAG, "checkPackageExist:" + (SystemClock.elapsedRealtime() - now));
                    break;
                }
            }

            if (!packageExist) {
                Log.e(TAG, "checkPackageExist:" + (SystemClock.elapsedRealtime() - now));
                Log.e(TAG, "Package not found: " + packageName);
                WebViewHookUtil.reportWebViewIssue(TAG, "", "Package not found: " + packageName);
            }
        } catch (Exception e) {
            // Any reflection failure is treated as present, so only a successful lookup can report
            // the package as absent.
            packageExist = true;
            e.printStackTrace();
            Log.e(TAG, "" + e.getMessage());
            WebViewHookUtil.reportWebViewIssue(TAG, "exception", e.getMessage());
        }

        return packageExist;
    }
}

package com.android.jalnelix.zeus.dync;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Log;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * 下载的插件包必须能被解析为 APK，且与宿主用同一组证书签名。
 */
final class ApkValidator {
    private static final String TAG = "ApkValidator";

    private ApkValidator() {
    }

    @SuppressWarnings("deprecation")
    static boolean validate(Context context, String apkPath) {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
            if (archive == null) {
                Log.w(TAG, "not an apk:" + apkPath);
                return false;
            }
            PackageInfo host = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            boolean same = signatureSet(archive.signatures).equals(signatureSet(host.signatures));
            if (!same) {
                Log.w(TAG, "signature mismatch:" + apkPath);
            }
            return same;
        } catch (Exception e) {
            Log.w(TAG, "validate apk error:" + apkPath, e);
            return false;
        }
    }

    private static Set<Signature> signatureSet(Signature[] signatures) {
        return signatures == null ? new HashSet<Signature>() : new HashSet<Signature>(Arrays.asList(signatures));
    }
}

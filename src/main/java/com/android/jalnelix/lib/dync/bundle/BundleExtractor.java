/*
 * Checks that a plugin archive on local storage is one this host can load, and builds a
 * server-style bundle description for it. The file must exist, its name must start with the
 * "bundlePre" value from the security check's package properties, its parent directory must be
 * named after the platform that PluginConfigReader reports, and its bundle info JSON must be
 * readable. Any failed check logs a warning and returns null. On success the result carries the
 * package name, version name and MD5 of the file. It also carries the archive's absolute path in
 * extras, which LocalBundleDelegate later reads to copy the file.
 */
package com.android.jalnelix.lib.dync.bundle;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.tinker.loader.shareutil.SharePatchFileUtil;
import com.tencent.tinker.loader.shareutil.ShareSecurityCheck;
import com.qualator.framework.bundle.BundleManager;

import framework.fileutil.BundleInfoReader;
import framework.fileutil.Md5Util;

import java.io.File;
import java.util.HashMap;

import org.json.JSONObject;

public class BundleExtractor {
    private static final String TAG = "BundleExtractInternal";

    /**
     * Extras key for the archive's absolute path; LocalBundleDelegate reads it back with
     * getString, which works because the stored value is a String.
     */
    public static final String EXTRA_FILE_PATH = "extra";

    /**
     * 解析插件信息
     */
    public static BundleManager.ServerBundleInfo extractBundleInfo(Context context, File arcFile, ShareSecurityCheck securityCheck) {
        if (!SharePatchFileUtil.isLegalFile(arcFile)) {
            Log.w(TAG, "bundle file not exist");
            return null;
        }

        HashMap<String, String> buildProperties = securityCheck.getPackagePropertiesIfPresent();
        if (buildProperties == null) {
            Log.w(TAG, "build properties is null");
            return null;
        }

        String bundlePre = buildProperties.get("bundlePre");
        if (TextUtils.isEmpty(bundlePre)) {
            Log.w(TAG, "bundle pre string is null");
            return null;
        }

        // For example, with bundlePre "plug_" a file named "plug_a.zip" passes and "a.zip" is
        // rejected.
        if (!arcFile.getName().startsWith(bundlePre)) {
            Log.w(TAG, "bundle name :" + arcFile.getName()
                    + " not start with bundle pre name: " + bundlePre);
            return null;
        }

        // The directory holding the archive must match the platform, so a file under
        // ".../armeabi/" passes only when the platform is "armeabi".
        String zipName = arcFile.getParentFile().getName();
        String platformName = PluginConfigReader.getPlatform(context);

        if (!TextUtils.equals(zipName, platformName)) {
            Log.w(TAG, "arcStr name :" + zipName + " not same with platform name: " + platformName);
            return null;
        }

        JSONObject bundleInfo = BundleInfoReader.readBundleInfo(arcFile);
        if (bundleInfo == null) {
            Log.w(TAG, "arcStr name :" + zipName + " not same with platform name: " + platformName);
            return null;
        }

        // optString gives an empty string, not null, when a key is absent, so missing fields
        // become empty values.
        String verName = bundleInfo.optString("verName");
        String packageName = bundleInfo.optString("packageName");

        Log.w(TAG, "verName is :" + verName + " packageName is: " + packageName);

        BundleManager.ServerBundleInfo serverBundleInfo = new BundleManager.ServerBundleInfo();

        Bundle extraBundle = new Bundle();
        extraBundle.putSerializable(EXTRA_FILE_PATH, arcFile.getAbsolutePath());
        serverBundleInfo.extras = extraBundle;

        serverBundleInfo.packageName = packageName;
        serverBundleInfo.verName = verName;

        serverBundleInfo.md5 = Md5Util.getFileMd5(arcFile);
        return serverBundleInfo;
    }
}

// Stand-in for the maker's modified Tinker (com.jalnelix.tinker), a fork of Tencent's Tinker that no registry serves: the applied patch's saved state (SharedPreferences), and the engine's switches.
package com.jalnelix.tinker;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.tencent.tinker.loader.shareutil.ShareTinkerInternals;

import java.util.Map;

public final class TinkerConfig {
    private static final String PREFS = "jalnelix_tinker_patch";
    private static final String KEY_BASE = "base_identifier";
    private static final String KEY_MD5 = "patch_md5";
    private static final String KEY_VERSION = "patch_version";
    private static final String KEY_CHECKSUM = "checksum:";
    private static final String KEY_SCAN = "scan_";
    /** The state between resetPatchState and commitPatchState, written as one. */
    private static SharedPreferences.Editor pending;

    private TinkerConfig() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static String getSavedBaseIdentifier(Context context) {
        return prefs(context).getString(KEY_BASE, null);
    }

    /** -1 when no patch was saved. */
    public static int getSavedPatchVersion(Context context) {
        return prefs(context).getInt(KEY_VERSION, -1);
    }

    public static String getSavedPatchMd5(Context context) {
        return prefs(context).getString(KEY_MD5, null);
    }

    /** Patching is off once Tinker has turned itself off for this app (its SharedPreferences switch). */
    public static boolean isPatchDisabled(Context context) {
        return !ShareTinkerInternals.isTinkerEnableWithSharedPreferences(context);
    }

    /** The patch's dex files are packed into one merged.apk before dexopt. */
    public static boolean isDexMergeEnabled() {
        return true;
    }

    /** Starts a new patch state: the old one is dropped when commitPatchState writes. */
    public static synchronized void resetPatchState(Context context) {
        pending = prefs(context).edit().clear();
    }

    public static synchronized void saveChecksums(Context context, Map<String, Long> checksums) {
        for (Map.Entry<String, Long> entry : checksums.entrySet()) {
            editor(context).putLong(KEY_CHECKSUM + entry.getKey(), entry.getValue());
        }
    }

    public static synchronized void saveScanResult(Context context, TinkerScanner.APK apk) {
        editor(context).putBoolean(KEY_SCAN + "arsc", apk.hasArsc)
                .putBoolean(KEY_SCAN + "assets", apk.hasAssets)
                .putBoolean(KEY_SCAN + "dex", apk.hasDex)
                .putBoolean(KEY_SCAN + "manifest", apk.hasManifest)
                .putBoolean(KEY_SCAN + "resources", apk.hasResources)
                .putBoolean(KEY_SCAN + "so", apk.hasSo)
                .putString(KEY_SCAN + "abis", TextUtils.join(",", apk.supportAbis));
    }

    public static synchronized void saveBaseIdentifier(Context context, String baseIdentifier) {
        editor(context).putString(KEY_BASE, baseIdentifier);
    }

    public static synchronized void savePatchMd5(Context context, String md5) {
        editor(context).putString(KEY_MD5, md5);
    }

    public static synchronized void savePatchVersion(Context context, int version) {
        editor(context).putInt(KEY_VERSION, version);
    }

    public static synchronized void commitPatchState(Context context) {
        editor(context).commit();
        pending = null;
    }

    private static SharedPreferences.Editor editor(Context context) {
        if (pending == null) {
            pending = prefs(context).edit();
        }
        return pending;
    }
}

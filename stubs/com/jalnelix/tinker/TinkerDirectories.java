// Stand-in for the maker's modified Tinker (com.jalnelix.tinker), a fork of Tencent's Tinker that no registry serves: the app's patch directories (the merged patch, the downloads, the dexopt output).
package com.jalnelix.tinker;

import android.content.Context;

import com.tencent.tinker.loader.shareutil.SharePatchFileUtil;

import java.io.File;

public final class TinkerDirectories {
    private TinkerDirectories() {
    }

    public static void ensureDirectories(Context context) {
        getTinkerDir(context, false);
        getPatchDir(context, false);
        getDexOptDir(context, false);
    }

    /** Where the merged APK, its dex and its native libraries go; clean empties it first. */
    public static File getTinkerDir(Context context, boolean clean) {
        return dir(context, "jalnelix_tinker", clean);
    }

    /** Where the downloaded patch files are kept. */
    public static File getPatchDir(Context context, boolean clean) {
        return dir(context, "jalnelix_tinker_patch", clean);
    }

    /** The optimized dex of the merged patch. */
    public static File getDexOptDir(Context context, boolean clean) {
        return dir(context, "jalnelix_tinker_odex", clean);
    }

    /** The update is saved: the downloaded patch files are no longer needed. */
    public static void finishUpdate(Context context) {
        getPatchDir(context, true);
    }

    private static File dir(Context context, String name, boolean clean) {
        File dir = new File(context.getFilesDir(), name);
        if (clean) {
            SharePatchFileUtil.deleteDir(dir);
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }
}

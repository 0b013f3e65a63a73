/*
 * Stores PatchInfo as JSON under one key of the private "patch" preferences file and builds the
 * on-disk layout for a patch: app storage dir, then package name, then md5, holding patch.apk and
 * an opt folder for optimized output. Every path getter creates the md5 directory if it is
 * missing.
 */
package com.qualator.framework.patch;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.qualator.framework.annotation.Export;

import java.io.File;

@Export
public final class PatchUtil {
    //补丁文件文件名
    private static final String ARCHIVE_FILE_NAME = "patch.apk";
    //补丁过程中存放的文件夹
    private static final String PATCH = "patch";
    //SharedPreferences中存放补丁信息的key
    private static final String PATCH_INFO = "patch_info";
    //补丁dex优化后存放的文件夹
    private static final String PATCH_OPT = "opt";

    public static void clearPatchInfo(final Context context) {
        // Clears every key in the patch preferences file, whereas cleanPatchInfo removes only the
        // patch_info key.
        getSharedPreferences(context).edit().clear().commit();
    }

    public static PatchManager.PatchInfo getPatchInfo(final Context context) {
        String info = getSharedPreferences(context).getString(PATCH_INFO, "");
        PatchManager.PatchInfo patchInfo = null;
        // A missing or empty value gives null, as does text the parser cannot read.
        if (!TextUtils.isEmpty(info)) {
            patchInfo = PatchManager.PatchInfo.parser(info);
        }
        return patchInfo;
    }

    public static void savePatchInfo(Context context, PatchManager.PatchInfo info) {
        // info must be non-null; commit writes synchronously.
        getSharedPreferences(context).edit().putString(PATCH_INFO, info.toJson()).commit();
    }

    public static void cleanPatchInfo(Context context) {
        getSharedPreferences(context).edit().remove(PATCH_INFO).commit();
    }

    private static SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences(PATCH, Context.MODE_PRIVATE);
    }

    public static String getInstallDir(Context context, PatchManager.PatchInfo patchInfo) {
        // getDir with mode 0 is private app storage; a null md5 becomes the literal segment "null"
        // through string concatenation.
        String path = context.getDir(PATCH, 0).getAbsolutePath() + File.separator + context.getPackageName() + File.separator + patchInfo.md5;
        File dirFile = new File(path);
        if (null != dirFile && !dirFile.exists()) {
            dirFile.mkdirs();
        }
        return path;
    }

    public static String getOptDir(Context context, PatchManager.PatchInfo patchInfo) {
        return getInstallDir(context, patchInfo) + File.separator + PATCH_OPT;
    }

    public static String getPatchFilePath(Context context, PatchManager.PatchInfo patchInfo) {
        return getInstallDir(context, patchInfo) + File.separator + ARCHIVE_FILE_NAME;
    }

    /**
     * 将补丁移除，在下次重启后生效
     */
    public static void clearHotPatch(Context context) {
        // Same marking as PatchManager.clearHotPatch; the files stay until the next applyHotPatch.
        PatchManager.PatchInfo patchInfo = getPatchInfo(context);
        if (null != patchInfo) {
            patchInfo.shouldRemove = true;
            savePatchInfo(context, patchInfo);
        }
    }
}

package com.fenvolin.util;

import android.content.Context;
import android.text.TextUtils;

import com.fenvolin.Globals;

import java.io.File;

/**
 * The app's private folders (internal and on external storage), and whether a path lies in one
 * of them: files there are read by path, others through the media store.
 */
public final class FilePathUtil {

    private FilePathUtil() {
    }

    public static boolean isPrivateFile(String path) {
        return isPrivateFile(Globals.getApplication(), path);
    }

    public static boolean isPrivateFile(Context context, String path) {
        if (context == null || TextUtils.isEmpty(path)) {
            return false;
        }
        String internal = context.getFilesDir() == null ? null : context.getFilesDir().getParent();
        if (internal != null && path.startsWith(internal)) {
            return true;
        }
        File external = context.getExternalFilesDir(null);
        if (external != null && external.getParentFile() != null
                && path.startsWith(external.getParentFile().getAbsolutePath())) {
            return true;
        }
        File externalCache = context.getExternalCacheDir();
        if (externalCache != null && path.startsWith(externalCache.getAbsolutePath())) {
            return true;
        }
        File cache = context.getCacheDir();
        return cache != null && path.startsWith(cache.getAbsolutePath());
    }

    /** The app's folder on external storage (Android/data/package); the internal one without it. */
    public static String getExternalPrivateDir() {
        Context context = Globals.getApplication();
        File files = context.getExternalFilesDir(null);
        if (files == null || files.getParentFile() == null) {
            return getInternalPrivateDir();
        }
        return files.getParentFile().getAbsolutePath();
    }

    /** The app's internal data folder. */
    public static String getInternalPrivateDir() {
        return Globals.getApplication().getFilesDir().getParent();
    }

    /** The app's external files folder of that type (such as Downloads); the internal one without it. */
    public static File getExternalPrivateFilesDir(String type) {
        Context context = Globals.getApplication();
        File dir = context.getExternalFilesDir(type);
        if (dir == null) {
            dir = TextUtils.isEmpty(type) ? context.getFilesDir() : new File(context.getFilesDir(), type);
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }
}

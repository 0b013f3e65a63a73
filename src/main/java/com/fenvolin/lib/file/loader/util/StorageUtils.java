package com.fenvolin.lib.file.loader.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Where the loader may keep its files.
 */
public final class StorageUtils {

    private StorageUtils() {
    }

    /**
     * The app's external cache folder when external storage is mounted, else the internal one;
     * a "cache" folder under the files folder as the last resort.
     */
    public static File getCacheDirectory(Context context) {
        File dir = null;
        if (Environment.MEDIA_MOUNTED.equals(safeState())) {
            dir = context.getExternalCacheDir();
        }
        if (dir == null) {
            dir = context.getCacheDir();
        }
        if (dir == null) {
            dir = new File(context.getFilesDir(), "cache");
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /** A sub folder of {@link #getCacheDirectory(Context)}, made when missing. */
    public static File getIndividualCacheDirectory(Context context, String name) {
        File dir = new File(getCacheDirectory(context), name);
        if (!dir.exists() && !dir.mkdirs()) {
            return getCacheDirectory(context);
        }
        return dir;
    }

    private static String safeState() {
        try {
            return Environment.getExternalStorageState();
        } catch (Exception e) {
            return "";
        }
    }
}

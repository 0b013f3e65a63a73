package com.jalnelix.android.lib.imagecompress.base;

import android.content.Context;

import java.io.File;

/**
 * Whether a path lies in the app's own storage (its data folder or its folders on external
 * storage), which it may read and write directly under scoped storage.
 */
public class FilePathUtil {

    public static boolean isPrivateFile(Context context, String path) {
        if (context == null || path == null) {
            return false;
        }
        String canonical = canonical(new File(path));
        if (startsWith(canonical, context.getFilesDir() == null ? null : context.getFilesDir().getParentFile())
                || startsWith(canonical, context.getCacheDir())) {
            return true;
        }
        File externalFiles = context.getExternalFilesDir(null);
        if (externalFiles != null && startsWith(canonical, externalFiles.getParentFile())) {
            return true;
        }
        return startsWith(canonical, context.getExternalCacheDir());
    }

    private static boolean startsWith(String path, File dir) {
        if (dir == null) {
            return false;
        }
        String base = canonical(dir);
        return path.equals(base) || path.startsWith(base + File.separator);
    }

    private static String canonical(File file) {
        try {
            return file.getCanonicalPath();
        } catch (Exception e) {
            return file.getAbsolutePath();
        }
    }
}

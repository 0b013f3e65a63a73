package framework.util;

import android.content.Context;

import com.fenvolin.Globals;

import java.io.File;

/**
 * Working directories of the video module under the app's own storage.
 */
public final class PathUtil {

    private PathUtil() {
    }

    /**
     * The path of the named directory in the app's external files (internal files when there is
     * no external storage); the directory is created when missing.
     */
    public static String getDirPath(String name) {
        Context context = Globals.getApplication();
        File base = context.getExternalFilesDir(null);
        if (base == null) {
            base = context.getFilesDir();
        }
        File dir = new File(base, name);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }
}

package com.jalnelix.live.base.tools;

import android.content.Context;
import java.io.File;

/**
 * Where the live screens keep their temporary files (the cropped cover): the app's external files
 * folder when there is one, else its internal files folder; made if missing.
 */
public final class LiveStorageUtil {
    private LiveStorageUtil() {
    }

    public static File getStorageDir(Context context) {
        File dir = context.getExternalFilesDir("live");
        if (dir == null) {
            dir = new File(context.getFilesDir(), "live");
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }
}

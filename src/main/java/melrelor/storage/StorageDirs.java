/*
 * Returns the app's folder under the public Movies directory, creating it when missing, and falls
 * back to the Movies directory itself if creation fails.
 */
package melrelor.storage;

import android.os.Environment;

import java.io.File;

public class StorageDirs {
    private static final String MOVIES_DIR = "mediastudio";
    public static String getMoviesDir() {
        String externalStorageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES).getAbsolutePath();
        String dirPath = externalStorageDir + File.separator + MOVIES_DIR;
        File dir = new File(dirPath);
        if (dir.exists()) {
            return dirPath;
        }
        // mkdirs also creates missing parent folders, and returns false on failure, including when
        // the folder appeared in the meantime.
        if (dir.mkdirs()) {
            return dirPath;
        } else {
            return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES).getAbsolutePath();
        }
    }
}

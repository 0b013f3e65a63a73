package framework.util;

import java.io.File;

/**
 * File clean-up of the video module.
 */
public final class FileUtil {

    private FileUtil() {
    }

    /**
     * Deletes the files of the directory whose names end with the extension; sub-directories are
     * left alone.
     */
    public static void clearFiles(String dirPath, String extension) {
        if (dirPath == null || extension == null) {
            return;
        }
        File[] files = new File(dirPath).listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isFile() && file.getName().endsWith(extension)) {
                file.delete();
            }
        }
    }
}

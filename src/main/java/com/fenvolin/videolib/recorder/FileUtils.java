package com.fenvolin.videolib.recorder;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The recorder's files: the folder a video is saved to before upload (DCIM/Video), the library's working folder that
 * is cleared once a video is handed back, and plain file copying.
 */
public class FileUtils {

    public static boolean checkFile(String path) {
        return path != null && new File(path).isFile();
    }

    public static File getSaveFolder() {
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Video");
        folder.mkdirs();
        return folder;
    }

    public static File getCacheFolder() {
        File folder = new File(Environment.getExternalStorageDirectory(), "videolib/cache");
        folder.mkdirs();
        return folder;
    }

    public static boolean fileCopy(String from, String to) {
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return true;
        } catch (IOException e) {
            new File(to).delete();
            return false;
        }
    }

    public static void clearCacheFile() {
        File[] files = getCacheFolder().listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }
}

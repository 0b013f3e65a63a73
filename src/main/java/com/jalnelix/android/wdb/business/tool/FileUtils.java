package com.jalnelix.android.wdb.business.tool;

import android.content.Context;
import android.graphics.Bitmap;

import com.fenvolin.qualator.buyer.util.FileUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Saved values and small files of the business layer. The values live in the app's shared
 * preferences store of {@link FileUtil}, so both names read and write the same keys.
 */
public final class FileUtils {
    private FileUtils() {}

    public static void saveString(Context context, String key, String value) {
        FileUtil.saveString(context, key, value);
    }

    public static String loadString(Context context, String key) {
        return FileUtil.loadString(context, key);
    }

    public static void saveInt(Context context, String key, int value) {
        FileUtil.saveInt(context, key, value);
    }

    public static int loadInt(Context context, String key) {
        return FileUtil.loadInt(context, key);
    }

    public static void saveLong(Context context, String key, long value) {
        FileUtil.saveLong(context, key, value);
    }

    public static long loadLong(Context context, String key) {
        return FileUtil.loadLong(context, key);
    }

    public static void saveBoolean(Context context, String key, boolean value) {
        FileUtil.saveBoolean(context, key, value);
    }

    public static boolean loadBoolean(Context context, String key, boolean defaultValue) {
        return FileUtil.loadBoolean(context, key, defaultValue);
    }

    public static void clearValue(Context context, String key) {
        FileUtil.clearValue(context, key);
    }

    /** Writes data to dir/filename, making the folder; false when dir is null or writing fails. */
    public static boolean saveFile(String dir, String filename, byte[] data) {
        if (dir == null || filename == null || data == null) {
            return false;
        }
        return FileUtil.saveFile(dir, filename, data);
    }

    /** The text of dir/filename, or null when it can't be read. */
    public static String getStrFromFile(String dir, String filename) {
        if (dir == null || filename == null) {
            return null;
        }
        File file = new File(dir, filename);
        if (!file.isFile()) {
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /** Deletes a file, or a folder with all it holds. */
    public static boolean delFileRecursive(File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    delFileRecursive(child);
                }
            }
        }
        return file.delete();
    }

    /**
     * Writes the bitmap to file as a JPEG, making its folder, without telling the media scanner;
     * the caller decides whether the gallery sees it.
     */
    public static void saveBitmapWithoutBroadcast(File file, Bitmap bitmap) throws IOException {
        if (bitmap == null || bitmap.isRecycled()) {
            throw new IOException("No picture to save to " + file);
        }
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        FileOutputStream out = new FileOutputStream(file);
        try {
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
                throw new IOException("Encoding the picture to " + file + " failed");
            }
        } finally {
            out.close();
        }
    }
}

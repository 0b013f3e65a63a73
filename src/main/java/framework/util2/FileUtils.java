package framework.util2;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File helpers of the media exporters and muxers: temp paths written first and renamed or copied
 * into place when done.
 */
public final class FileUtils {

    private FileUtils() {
    }

    /**
     * The temp file written beside path: "a/b.mp4" gives "a/b_temp.mp4".
     */
    public static String getTempPath(String path) {
        int slash = path.lastIndexOf(File.separatorChar);
        int dot = path.lastIndexOf('.');
        if (dot <= slash) {
            return path + "_temp";
        }
        return path.substring(0, dot) + "_temp" + path.substring(dot);
    }

    public static String toTempPath(String path) {
        return getTempPath(path);
    }

    public static boolean rename(String from, String to) {
        File src = new File(from);
        File dst = new File(to);
        if (!src.exists()) {
            return false;
        }
        if (dst.exists() && !dst.delete()) {
            return false;
        }
        return src.renameTo(dst);
    }

    public static boolean delete(String path) {
        return path != null && deleteFile(new File(path));
    }

    public static boolean delete(File file) {
        return deleteFile(file);
    }

    public static boolean deletePath(String path) {
        return delete(path);
    }

    /**
     * Deletes a file, or a directory with all it holds.
     */
    public static boolean deleteFile(File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        File[] children = file.isDirectory() ? file.listFiles() : null;
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        return file.delete();
    }

    public static void copy(File from, File to) throws IOException {
        copyFile(from, to);
    }

    public static void copyFile(File from, File to) throws IOException {
        File parent = to.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        InputStream in = new FileInputStream(from);
        try {
            OutputStream out = new FileOutputStream(to);
            try {
                byte[] buffer = new byte[64 * 1024];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
                out.flush();
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }

    public static ParcelFileDescriptor openFileDescriptor(String path) throws FileNotFoundException {
        return ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    /**
     * Decodes a file uri (or a plain path) into a bitmap; null when it can't be read.
     */
    public static Bitmap loadBitmap(Uri uri) {
        if (uri == null) {
            return null;
        }
        String path = uri.getPath() != null ? uri.getPath() : uri.toString();
        return BitmapFactory.decodeFile(path);
    }
}

package com.jalnelix.android.lib.media.base.util;

import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File helpers of the media module: sizes, copies, reads and deletes.
 */
public final class FileUtils2 {

    private FileUtils2() {
    }

    public static boolean isFileExists(String path) {
        return path != null && new File(path).exists();
    }

    public static long getFileSize(String path) {
        return path == null ? 0 : new File(path).length();
    }

    /**
     * The bytes of all files under the folder.
     */
    public static long getDirSize(String path) {
        return path == null ? 0 : dirSize(new File(path));
    }

    private static long dirSize(File file) {
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += dirSize(child);
            }
        }
        return size;
    }

    public static String readFile(String path) {
        return FileStreams.readText(path);
    }

    public static String readFileToString(String path) {
        return FileStreams.readText(path);
    }

    /**
     * Reads the stream to its end as UTF-8 text; the caller closes it.
     */
    public static String readStreamToString(InputStream in) throws IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }

    public static boolean copyFile(String sourcePath, String targetPath) {
        if (!isFileExists(sourcePath) || targetPath == null) {
            return false;
        }
        File target = new File(targetPath);
        File parent = target.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try (InputStream in = new FileInputStream(sourcePath); OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Decodes an image file (such as HEIF) and writes it to targetPath as JPEG.
     */
    public static boolean convert(String sourcePath, String targetPath) {
        android.graphics.Bitmap bitmap = android.graphics.BitmapFactory.decodeFile(sourcePath);
        if (bitmap == null || targetPath == null) {
            return false;
        }
        try (OutputStream out = new FileOutputStream(targetPath)) {
            return bitmap.compress(android.graphics.Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            bitmap.recycle();
        }
    }

    public static boolean deleteFile(String path) {
        return path != null && new File(path).delete();
    }

    /**
     * Deletes the files directly in the folder whose names end with "." + suffix.
     */
    public static void deleteFilesWithSuffix(String dirPath, String suffix) {
        File[] files = dirPath == null ? null : new File(dirPath).listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isFile() && file.getName().endsWith("." + suffix)) {
                file.delete();
            }
        }
    }

    /**
     * The Uri to read a media path through: a content Uri as given, else a file Uri.
     */
    public static Uri getUriForPath(String path) {
        if (path != null && path.startsWith("content://")) {
            return Uri.parse(path);
        }
        return Uri.fromFile(new File(path));
    }

    /**
     * Writes the file's bytes to the uri (a file or content Uri), so that the uri holds the same
     * content as the file. False when the file can't be read or the uri can't be written.
     */
    public static boolean fileMatchesUri(String path, Uri uri) {
        if (!isFileExists(path) || uri == null) {
            return false;
        }
        try (InputStream in = new FileInputStream(path);
             OutputStream out = com.jalnelix.android.lib.media.base.SdkContext.getContext()
                     .getContentResolver().openOutputStream(uri)) {
            if (out == null) {
                return false;
            }
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (IOException | SecurityException e) {
            e.printStackTrace();
            return false;
        }
    }
}

package com.fenvolin.videolib.process.utils;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Frames saved as JPEG files: the editor's thumbnails in their own folder (deleted when the editor closes) and a
 * video's first frame in the cache.
 */
public class PictureUtils {

    public static String getSaveEditThumbnailDir(Context context) {
        File dir = new File(context.getCacheDir(), "edit_thumbnails");
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    public static String saveImageToCache(Bitmap bitmap, File dir) {
        return saveImage(bitmap, new File(dir, "frame_" + System.currentTimeMillis() + ".jpg"));
    }

    /** Saves the bitmap as JPEG to the file; its path, or null when it can't be written. */
    public static String saveImage(Bitmap bitmap, File file) {
        if (bitmap == null) {
            return null;
        }
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
            return file.getAbsolutePath();
        } catch (IOException e) {
            return null;
        }
    }

    public static void deleteFile(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        file.delete();
    }
}

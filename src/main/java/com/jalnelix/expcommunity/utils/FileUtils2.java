package com.jalnelix.expcommunity.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;

/**
 * Reads the pictures a group page uploads: a photo at the screen's size, or a smaller copy for a
 * preview.
 */
public class FileUtils2 {

    /** The picture at path, scaled down by powers of two to about the screen's size; null when unreadable. */
    public static Bitmap decodeBitmap(Context context, String path) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return decodeSampled(path, metrics.widthPixels, metrics.heightPixels);
    }

    /** The picture at path, scaled down by powers of two until it fits maxWidth x maxHeight. */
    public static Bitmap compressBitmap(String path, float maxWidth, float maxHeight) {
        return decodeSampled(path, (int) maxWidth, (int) maxHeight);
    }

    private static Bitmap decodeSampled(String path, int maxWidth, int maxHeight) {
        if (path == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sample = 1;
        while (maxWidth > 0 && maxHeight > 0
                && (options.outWidth / sample > maxWidth || options.outHeight / sample > maxHeight)) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }
}

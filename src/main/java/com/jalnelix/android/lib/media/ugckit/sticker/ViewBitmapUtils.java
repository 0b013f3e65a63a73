package com.jalnelix.android.lib.media.ugckit.sticker;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

/**
 * Draws a laid-out view into a bitmap.
 */
public final class ViewBitmapUtils {

    private ViewBitmapUtils() {
    }

    /** The view drawn into a width x height bitmap, or null when either side is not positive. */
    public static Bitmap createBitmap(View view, int width, int height) {
        if (view == null || width <= 0 || height <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }
}

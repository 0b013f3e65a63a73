package com.fenvolin.lib.im.ui.image;

import android.content.Context;

import com.fenvolin.lib.im.util.others.BitmapUtils;

/**
 * Image sizes for the image viewer: the size a url names (its w and h query parameters, or a
 * local file's bounds), and that size fitted into the viewer's bounds.
 */
public final class ScanUtils {

    private ScanUtils() {
    }

    public static class ScanImageSize {
        public int width;
        public int height;
        /** The image fits the bounds and keeps its own width and height. */
        public boolean wrapWH;
    }

    public static ScanImageSize getImageSize(String url) {
        BitmapUtils.ImageSize2 image = BitmapUtils.getImageSize(url);
        ScanImageSize size = new ScanImageSize();
        size.width = image.width;
        size.height = image.height;
        return size;
    }

    /** The image's size scaled down, keeping its ratio, to fit maxWidth x maxHeight. */
    public static ScanImageSize convertSize(Context context, String url, int maxWidth, int maxHeight) {
        ScanImageSize size = getImageSize(url);
        if (size.width <= 0 || size.height <= 0) {
            size.width = maxWidth;
            size.height = maxHeight;
            return size;
        }
        float scale = Math.min(maxWidth * 1f / size.width, maxHeight * 1f / size.height);
        if (scale >= 1f) {
            size.wrapWH = true;
            return size;
        }
        size.width = Math.max(1, (int) (size.width * scale));
        size.height = Math.max(1, (int) (size.height * scale));
        return size;
    }
}

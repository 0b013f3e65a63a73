package com.jalnelix.android.lib.imagecompress.base.source;

import android.graphics.Bitmap;

/**
 * Decoded pixels of an image. A bitmap the library decoded itself is recycled when released; one
 * the caller handed in is left to the caller.
 */
public class BitmapImageData {

    private Bitmap bitmap;
    private final boolean owned;

    public BitmapImageData(Bitmap bitmap) {
        this(bitmap, false);
    }

    public BitmapImageData(Bitmap bitmap, boolean owned) {
        this.bitmap = bitmap;
        this.owned = owned;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public int getWidth() {
        return bitmap == null ? 0 : bitmap.getWidth();
    }

    public int getHeight() {
        return bitmap == null ? 0 : bitmap.getHeight();
    }

    public long getByteCount() {
        return bitmap == null ? 0 : bitmap.getByteCount();
    }

    public void release() {
        if (owned && bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        bitmap = null;
    }
}

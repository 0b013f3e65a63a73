package framework.util;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * LRU cache of bitmaps whose entries are sized by their pixel data in bytes.
 */
final class BitmapLruCache extends LruCache<String, Bitmap> {

    BitmapLruCache(int maxSize) {
        super(maxSize);
    }

    @Override
    protected int sizeOf(String key, Bitmap value) {
        return bitmapSize(key, value);
    }

    protected int bitmapSize(String key, Bitmap value) {
        if (value == null) return 0;
        // Counts row stride times height, so any padding at row ends is included.
        return value.getRowBytes() * value.getHeight();
    }
}

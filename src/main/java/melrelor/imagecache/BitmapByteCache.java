/*
 * LRU bitmap cache keyed by string whose budget counts bytes rather than entries, so maxSize must
 * be given in bytes.
 */
package melrelor.imagecache;

import android.graphics.Bitmap;
import android.util.LruCache;

final class BitmapByteCache extends LruCache<String, Bitmap>{

    /**
     * Measures each entry by the byte size of its bitmap.
     */
    @Override
    protected int sizeOf(String key, Bitmap value) {
        return sizeOfBitmap(key,value);
    }

    BitmapByteCache(int maxSize) {
        super(maxSize);
    }

    protected int sizeOfBitmap(String key, Bitmap value) {
        if (value == null) {
            return 0;
        }
        // Row stride times height; a 100-wide ARGB_8888 bitmap has 400-byte rows, so 50 rows give
        // 20000.
        return value.getRowBytes() * value.getHeight();
    }
}

package framework.pool;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.Iterator;
import java.util.LinkedList;

/**
 * Bitmaps kept for reuse as {@link BitmapFactory.Options#inBitmap}. Only mutable, live bitmaps
 * are kept, at most {@link #MAX_SIZE}; the oldest is dropped first. A bitmap handed out by
 * {@link #getReusable} leaves the pool.
 */
public final class BitmapPool {

    private static final int MAX_SIZE = 4;
    private static final BitmapPool INSTANCE = new BitmapPool();

    private final LinkedList<Bitmap> mBitmaps = new LinkedList<>();

    private BitmapPool() {
    }

    public static BitmapPool getInstance() {
        return INSTANCE;
    }

    /**
     * Offers a bitmap for later reuse. Null, recycled and immutable bitmaps are ignored.
     */
    public synchronized void put(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled() || !bitmap.isMutable() || mBitmaps.contains(bitmap)) {
            return;
        }
        mBitmaps.addLast(bitmap);
        while (mBitmaps.size() > MAX_SIZE) {
            mBitmaps.removeFirst();
        }
    }

    /**
     * A pooled bitmap big enough to decode into with these options, which must already hold the
     * (sampled) outWidth and outHeight from a bounds-only decode.
     *
     * @return the bitmap, removed from the pool, or null when none fits
     */
    public synchronized Bitmap getReusable(BitmapFactory.Options options) {
        if (options == null || options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        Iterator<Bitmap> iterator = mBitmaps.iterator();
        while (iterator.hasNext()) {
            Bitmap candidate = iterator.next();
            if (candidate.isRecycled()) {
                iterator.remove();
                continue;
            }
            if (canUseForInBitmap(candidate, options)) {
                iterator.remove();
                return candidate;
            }
        }
        return null;
    }

    public synchronized int size() {
        return mBitmaps.size();
    }

    public synchronized void clear() {
        mBitmaps.clear();
    }

    private static boolean canUseForInBitmap(Bitmap candidate, BitmapFactory.Options options) {
        Bitmap.Config config = options.inPreferredConfig == null ? Bitmap.Config.ARGB_8888 : options.inPreferredConfig;
        long byteCount = (long) options.outWidth * options.outHeight * bytesPerPixel(config);
        return byteCount <= candidate.getAllocationByteCount();
    }

    private static int bytesPerPixel(Bitmap.Config config) {
        if (config == Bitmap.Config.RGB_565 || config == Bitmap.Config.ARGB_4444) {
            return 2;
        }
        if (config == Bitmap.Config.ALPHA_8) {
            return 1;
        }
        return 4;
    }
}

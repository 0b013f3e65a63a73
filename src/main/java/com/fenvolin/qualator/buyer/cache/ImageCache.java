package com.fenvolin.qualator.buyer.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Edited pictures of a feed being written, by image path, in memory: an eighth of the app's memory at
 * most, the least recently used going first.
 */
public final class ImageCache {

    private static volatile ImageCache instance;

    private final LruCache<String, Bitmap> cache;

    private ImageCache() {
        int maxKb = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
        cache = new LruCache<String, Bitmap>(maxKb) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return Math.max(1, value.getByteCount() / 1024);
            }
        };
    }

    public static ImageCache getInstance(Context context) {
        if (instance == null) {
            synchronized (ImageCache.class) {
                if (instance == null) {
                    instance = new ImageCache();
                }
            }
        }
        return instance;
    }

    public void put(String path, Bitmap bitmap) {
        if (path != null && bitmap != null) {
            cache.put(path, bitmap);
        }
    }

    /** The picture kept for the path, or null. */
    public Bitmap getBitmap(String path) {
        return path == null ? null : cache.get(path);
    }

    public void remove(String path) {
        if (path != null) {
            cache.remove(path);
        }
    }
}

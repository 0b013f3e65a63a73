package framework.bitmap;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * The template editor's view of the shared reuse pool ({@link framework.pool.BitmapPool}).
 */
public final class BitmapPool {

    private static final BitmapPool INSTANCE = new BitmapPool();

    private BitmapPool() {
    }

    public static BitmapPool getInstance() {
        return INSTANCE;
    }

    public void put(Bitmap bitmap) {
        framework.pool.BitmapPool.getInstance().put(bitmap);
    }

    /**
     * @return a pooled bitmap that fits the options' (sampled) size, removed from the pool; or
     * null
     */
    public Bitmap getReusableBitmap(BitmapFactory.Options options) {
        return framework.pool.BitmapPool.getInstance().getReusable(options);
    }
}

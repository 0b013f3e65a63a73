/*
 * Keeps a small shared pool of mutable bitmaps that decodes can reuse instead of allocating new
 * ones. put appends each bitmap under a SoftReference and drops the oldest once there are more
 * than maxSize. obtain scans from the oldest, discards entries that were collected, recycled or
 * immutable, and removes and returns the first one canReuse accepts. put, obtain's scan and clear
 * all lock on the queue.
 */
package melrelor.bitmap;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.jalnelix.android.lib.media.base.util.DebugLogger;
import com.jalnelix.android.lib.media.base.util.DeviceUtil;

import java.lang.ref.SoftReference;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Queue;

public class BitmapCachePool {

  private static final String TAG = "BitmapCachePool";
  private static BitmapCachePool sInstance;
  /**
   * Soft references let the collector reclaim pooled bitmaps under memory pressure; obtain then
   * finds null and drops the entry.
   */
  private final Queue<SoftReference<Bitmap>> pool;
  private int maxSize;
  public static final int DEFAULT_MAX_SIZE = 3;

  static {
    sInstance = new BitmapCachePool(DEFAULT_MAX_SIZE);
  }

  private BitmapCachePool(int maxSize) {
    this.pool = new LinkedList<>();
    this.maxSize = maxSize;
  }

  public void setMaxSize(int maxSize) {
    this.maxSize = maxSize;
  }

  public static BitmapCachePool getInstance() {
    if (sInstance == null) {
      sInstance = new BitmapCachePool(DEFAULT_MAX_SIZE);
    }
    return sInstance;
  }

  public Bitmap obtain(BitmapFactory.Options options) {
    if (pool.isEmpty()) {
      return null;
    }

    synchronized (pool) {
      Iterator<SoftReference<Bitmap>> iterator = pool.iterator();
      while (iterator.hasNext()) {
        Bitmap item = iterator.next().get();
        if (item == null || !item.isMutable() || item.isRecycled()) {
          iterator.remove();
          continue;
        }

        if (canReuse(item, options)) {
          iterator.remove();
          return item;
        }
      }

      return null;
    }
  }

  public void put(Bitmap bitmap) {
    if (bitmap == null || bitmap.isRecycled() || !bitmap.isMutable()) {
      return;
    }

    synchronized (pool) {
      pool.offer(new SoftReference<>(bitmap));
      DebugLogger.logWithTag(TAG, "put=>" + maxSize);
      if (pool.size() > maxSize) {
        trimTo(maxSize);
      }
    }
  }

  /**
   * When flexible reuse is supported, a cached bitmap fits if its allocation covers the new size
   * in its own config, so a 100x100 decode fits a 200x200 bitmap; otherwise width and height must
   * match exactly and inSampleSize must be 1.
   */
  private boolean canReuse(Bitmap item, BitmapFactory.Options options) {
    boolean canReuse;
    if (DeviceUtil.supportsFlexibleBitmapReuse()) {
      // a larger cached bitmap can hold the decoded one
      canReuse = BitmapSizeUtil.getByteCount(options.outWidth, options.outHeight, item.getConfig())
          <= BitmapSizeUtil.getAllocationByteCount(item);
    } else {
      canReuse = item.getWidth() == options.outWidth
          && item.getHeight() == options.outHeight
          && options.inSampleSize == 1;
    }
    return canReuse;
  }

  private void trimTo(int maxSize) {
    while (pool.size() > maxSize) {
      pool.remove();
    }
  }

  public void clear() {
    synchronized (pool) {
      pool.clear();
    }
  }
}

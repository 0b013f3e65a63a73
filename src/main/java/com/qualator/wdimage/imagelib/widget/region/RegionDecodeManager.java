/*
 * Singleton that hands out bitmaps of exact dimensions and takes them back. On API 19 and above
 * they come from the Fresco pool given to init, which therefore must run before getBitmap. Below
 * API 19 getBitmap creates fresh bitmaps and release recycles them.
 */
package com.qualator.wdimage.imagelib.widget.region;

import android.graphics.Bitmap;
import android.os.Build;

import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.memory.BitmapPool;
import com.facebook.imageutils.BitmapUtil;

/**
 * <pre>
 * 区域裁剪 处理
 * </pre>
 */
public enum RegionDecodeManager {

  INSTANCE;

  /**
   * 平铺图尺寸
   */
  public static final int DEFAULT_TILE_IMG_SIZE = 200;

  private BitmapPool bitmapPool;

  public void init(ImagePipelineConfig config) {
    if (19 <= Build.VERSION.SDK_INT) {
      bitmapPool = config.getPoolFactory().getBitmapPool();
    }
  }

  public synchronized Bitmap getBitmap(int width, int height, Bitmap.Config config) {
    if (19 <= Build.VERSION.SDK_INT) {
      Bitmap bitmap = bitmapPool.get(BitmapUtil.getSizeInByteForBitmap(width, height, config));
      // A pooled bitmap may be larger than requested, so it is reconfigured to the exact width,
      // height and config.
      bitmap.reconfigure(width, height, config);
      return bitmap;
    } else {
      return Bitmap.createBitmap(width, height, config);
    }
  }

  public synchronized void release(Bitmap bitmap) {
    if (bitmap == null) {
      return;
    }
    if (19 <= Build.VERSION.SDK_INT) {
      bitmapPool.release(bitmap);
    } else {
      // Bitmaps below API 19 did not come from a pool, so they are recycled directly.
      bitmap.recycle();
    }

  }
}

/*
 * Blurs a decoded image in place as an image-pipeline postprocessor. process shrinks the bitmap by
 * the sampling factor into a scratch ARGB_8888 copy, blurs that copy with FastBlur at the set
 * radius, and draws it back stretched over the whole original. The cache key built from radius and
 * sampling keeps results with different settings for the same image apart.
 */
package com.jalnelix.android.wdb.follow.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.Build;

import com.facebook.cache.common.CacheKey;
import com.facebook.cache.common.SimpleCacheKey;
import com.facebook.imagepipeline.request.BasePostprocessor;
import com.jalnelix.android.wdb.business.tool.FastBlur;

public class BlurPostprocessor extends BasePostprocessor {

    private static final int DEFAULT_RADIUS = 25;
    private static final int DEFAULT_SAMPLING = 1;

    private final int radius;
    private final int sampling;

    public BlurPostprocessor() {
        this(DEFAULT_RADIUS, DEFAULT_SAMPLING);
    }

    public BlurPostprocessor(Context context, int radius) {
        this(radius, DEFAULT_SAMPLING);
    }

    /**
     * sampling divides both dimensions with integer division, so it must be at least 1; larger
     * values blur a smaller copy.
     */
    public BlurPostprocessor(int radius, int sampling) {
        this.radius = radius;
        this.sampling = sampling;
    }

    @Override
    public void process(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        try {
            // Each side is clamped to 1 so a tiny source still yields a valid bitmap; for example
            // 100 by 3 with sampling 4 gives 25 by 1.
            Bitmap sampled = Bitmap.createBitmap(Math.max(1, width / sampling),
                    Math.max(1, height / sampling), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(sampled);
            canvas.scale(1 / (float) sampling, 1 / (float) sampling);
            Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
            canvas.drawBitmap(bitmap, 0, 0, paint);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                FastBlur.blur(sampled, radius, true);
            } else {
                FastBlur.blur(sampled, radius, true);
            }
            // SRC mode replaces the original pixels, alpha included, instead of blending the
            // blurred copy over them.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
            new Canvas(bitmap).drawBitmap(sampled, null, new Rect(0, 0, width, height), paint);
            sampled.recycle();
        } catch (OutOfMemoryError error) {
        }
    }

    @Override
    public String getName() {
        return getClass().getSimpleName();
    }

    @Override
    public CacheKey getPostprocessorCacheKey() {
        return new SimpleCacheKey("radius=" + radius + ",sampling=" + sampling);
    }
}

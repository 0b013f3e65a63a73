package com.jalnelix.android.lib;

import android.graphics.Bitmap;
import android.graphics.Canvas;

/**
 * A blur algorithm for {@link BlurView}.
 */
public interface BlurImpl {

    /** Blurs the bitmap (in place where the algorithm can) and returns the result. */
    Bitmap blur(Bitmap bitmap, float blurRadius);

    /** Frees the algorithm's resources; it is not used afterwards. */
    void release();

    /** The bitmap config the algorithm works on. */
    Bitmap.Config getConfig();

    /** Whether it can run on this device. */
    boolean isSupported();

    /** Draws the blurred, scaled-down bitmap onto the view's (already scaled) canvas. */
    void draw(Canvas canvas, Bitmap scaledBitmap);
}

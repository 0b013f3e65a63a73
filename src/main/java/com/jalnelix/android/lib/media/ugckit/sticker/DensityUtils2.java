package com.jalnelix.android.lib.media.ugckit.sticker;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.view.View;

/**
 * dp to pixel conversion of the sticker panels, by the screen's density, and view snapshots.
 */
public final class DensityUtils2 {

    private DensityUtils2() {
    }

    public static int dp2px(float dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /** The view drawn into a bitmap of the given size, or null when either side is not positive. */
    public static Bitmap captureView(View view, int width, int height) {
        return ViewBitmapUtils.createBitmap(view, width, height);
    }
}

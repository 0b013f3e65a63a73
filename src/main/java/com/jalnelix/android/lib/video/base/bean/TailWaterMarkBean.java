package com.jalnelix.android.lib.video.base.bean;

import android.graphics.Bitmap;

import com.tencent.ugc.TXVideoEditConstants;

/**
 * The picture shown at the end of the generated video for durationSeconds, placed at (x, y) with
 * the given width (fractions of the video).
 */
public class TailWaterMarkBean {
    public final TXVideoEditConstants.TXRect rect = new TXVideoEditConstants.TXRect();
    public final Bitmap bitmap;
    public final int durationSeconds;

    public TailWaterMarkBean(int x, int y, float width, Bitmap bitmap, int durationSeconds) {
        rect.x = x;
        rect.y = y;
        rect.width = width;
        this.bitmap = bitmap;
        this.durationSeconds = durationSeconds;
    }
}

package com.jalnelix.android.lib.video.base.bean;

import android.graphics.Bitmap;

import com.tencent.ugc.TXVideoEditConstants;

/**
 * A water mark burnt into the generated video: its picture and where it goes (a frame in fractions
 * of the video), with the width and top margin it was sized by.
 */
public class WaterMarkBean {
    public final float widthScale;
    public final float topScale;
    public final TXVideoEditConstants.TXRect rect;
    public final Bitmap bitmap;

    public WaterMarkBean(float widthScale, float topScale, TXVideoEditConstants.TXRect rect, Bitmap bitmap) {
        this.widthScale = widthScale;
        this.topScale = topScale;
        this.rect = rect;
        this.bitmap = bitmap;
    }
}

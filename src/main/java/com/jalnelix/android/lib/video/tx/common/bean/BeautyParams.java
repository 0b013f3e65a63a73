package com.jalnelix.android.lib.video.tx.common.bean;

import android.graphics.Bitmap;

/**
 * One change on the beauty panel: the filter picked (index, its lookup bitmap, how strong it is
 * mixed, 0..10, and whether a click picked it) or the beauty style and levels.
 */
public class BeautyParams {
    public Bitmap mFilterBmp;
    public int filterIndex;
    public boolean isClick;
    public int mFilterMixLevel;
    public int mBeautyStyle;
    public int mBeautyLevel;
    public int mWhiteLevel;
    public int mRuddyLevel;
}

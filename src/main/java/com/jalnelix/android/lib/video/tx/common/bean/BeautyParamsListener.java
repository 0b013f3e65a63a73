package com.jalnelix.android.lib.video.tx.common.bean;

/**
 * Told of each change on the beauty panel; actionType says whether a filter or the beauty changed.
 */
public interface BeautyParamsListener {
    void onBeautyParamsChange(BeautyParams beautyParams, int actionType);
}

package com.jalnelix.android.lib.media.ugckit.view.filter;

/**
 * Told of each change on the beauty panel; changeType is the panel's TYPE_* code.
 */
public interface BeautyParamsListener {
    void onBeautyParamsChange(BeautyParams params, int changeType);
}

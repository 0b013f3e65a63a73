package com.jalnelix.android.lib.media.ugckit.view.filter;

/**
 * Told of each change on the ugckit beauty and filter panels; changeType says what changed
 * (the panels' TYPE_* codes).
 */
public interface BeautyParamsListener {
    void onBeautyParamsChanged(BeautyParams params, int changeType);
}

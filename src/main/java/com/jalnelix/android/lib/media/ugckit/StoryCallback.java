/*
 * Listener told of sticker events with their view, and of readiness.
 */
package com.jalnelix.android.lib.media.ugckit;

import android.view.View;

public interface StoryCallback {
    void onStickerChanged(String event, View view);
    void onReady();
}

/*
 * Callback that receives a captured frame as a Bitmap.
 */
package com.jalnelix.android.lib.media.mediakit.camera.callback;

import android.graphics.Bitmap;

/**
 * 获取Bitmap数据
 */
public interface BitmapCallback {
    void onBitmapCaptured(Bitmap bytes);
}

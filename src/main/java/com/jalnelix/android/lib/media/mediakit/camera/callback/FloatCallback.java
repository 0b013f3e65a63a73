/*
 * Callback that receives progress as one float value named time.
 */
package com.jalnelix.android.lib.media.mediakit.camera.callback;

public interface FloatCallback {
    void onProgress(float time);
}

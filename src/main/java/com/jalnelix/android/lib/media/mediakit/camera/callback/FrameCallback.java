package com.jalnelix.android.lib.media.mediakit.camera.callback;

import android.graphics.SurfaceTexture;

/**
 * Told each time the camera's preview texture has a new frame.
 */
public interface FrameCallback {
    void onFrameAvailable(SurfaceTexture surfaceTexture);
}

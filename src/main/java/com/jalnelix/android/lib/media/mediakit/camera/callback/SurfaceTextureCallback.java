/*
 * Callback that receives a SurfaceTexture once one becomes available.
 */
package com.jalnelix.android.lib.media.mediakit.camera.callback;

import android.graphics.SurfaceTexture;

public interface SurfaceTextureCallback {
    void onSurfaceTextureAvailable2(SurfaceTexture surfaceTexture);
}

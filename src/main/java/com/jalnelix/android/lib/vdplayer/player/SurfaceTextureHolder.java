/*
 * Contract for an object that stores a SurfaceTexture and takes a listener for when one becomes
 * available.
 */
package com.jalnelix.android.lib.vdplayer.player;

import android.graphics.SurfaceTexture;

/**
 * SurfaceTexture的持有者
 */
public interface SurfaceTextureHolder {

    SurfaceTexture getSurfaceTexture();

    void setSurfaceTexture(SurfaceTexture surfaceTexture);

    void setSurfaceTextureListener(SurfaceTextureListener listener);

}

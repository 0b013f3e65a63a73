/*
 * Single-method callback that receives a SurfaceTexture once it is available.
 */
package com.jalnelix.android.lib.vdplayer.player;

import android.graphics.SurfaceTexture;

/**
 * 获取SurfaceTexture监听回调
 */
public interface SurfaceTextureListener {

    void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture);

}

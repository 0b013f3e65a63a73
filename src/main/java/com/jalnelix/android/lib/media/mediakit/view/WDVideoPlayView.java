/*
 * Connects a TextureView subclass to a DualRenderer so the renderer draws into the view's surface
 * texture. A player must be set with setMediaPlayer before the surface becomes available. The
 * texture handed over in onSurfaceTextureAvailable is remembered. Whichever of
 * onSurfaceTextureDestroyed or release runs first detaches it from the player, releases it and
 * clears the field, so the other finds nothing left to do.
 */
package com.jalnelix.android.lib.media.mediakit.view;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;

import com.jalnelix.android.lib.media.mediakit.core.DualRenderer;

public class WDVideoPlayView extends TextureViewPlus {

    private DualRenderer mediaPlayer;
    private SurfaceTexture surfaceTexture;

    public WDVideoPlayView(Context context) {
        super(context);
    }

    public WDVideoPlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WDVideoPlayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setMediaPlayer(DualRenderer mediaPlayer) {
        // Null and the player already set are both ignored, so a player once set cannot be cleared
        // here.
        if (null != mediaPlayer && this.mediaPlayer != mediaPlayer) {
            this.mediaPlayer = mediaPlayer;
        }
    }

    @Override
    protected void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        super.onSurfaceTextureAvailable(surface, width, height);
        if (mediaPlayer != null) {
            mediaPlayer.setPreviewTexture(surface);
            // The texture is stored only when a player received it, so later cleanup never hands
            // the player a texture it was not given.
            surfaceTexture = surface;
        }
    }

    @Override
    protected void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        super.onSurfaceTextureSizeChanged(surface, width, height);
    }

    @Override
    protected void onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Releases only the texture recorded in onSurfaceTextureAvailable. As in release, the
        // player is told first.
        if (surfaceTexture != null) {
            mediaPlayer.releasePreviewTexture(surfaceTexture);
            surfaceTexture.release();
            surfaceTexture = null;
        }
    }

    @Override
    public void release() {
        super.release();
        if (surfaceTexture != null) {
            mediaPlayer.releasePreviewTexture(surfaceTexture);
            surfaceTexture.release();
            surfaceTexture = null;
        }
    }

}

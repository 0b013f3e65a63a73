package com.jalnelix.android.lib.vdplayer;

import android.view.View;

import com.jalnelix.android.lib.vdplayer.player.IMediaPlayer;

/**
 * The view a video is drawn on (a SurfaceView or a TextureView) and the surface it hands to the
 * player.
 */
public interface IRenderView {

    View getView();

    /**
     * Whether the player should wait for the surface to take the video's size before it plays.
     */
    boolean shouldWaitForResize();

    void setVideoSize(int videoWidth, int videoHeight);

    void setVideoRotation(int degree);

    /**
     * One of the IVideoView.ASPECT_* modes.
     */
    void setAspectRatio(int aspectRatio);

    void setIgnoreDestroy(boolean ignoreDestroy);

    void addRenderCallback(IRenderCallback callback);

    void removeRenderCallback(IRenderCallback callback);

    interface ISurfaceHolder {

        /**
         * Hands this surface to the player.
         */
        void bindToMediaPlayer(IMediaPlayer mp);

        IRenderView getRenderView();
    }

    interface IRenderCallback {

        void onSurfaceCreated(ISurfaceHolder holder, int width, int height);

        void onSurfaceChanged(ISurfaceHolder holder, int format, int width, int height);

        void onSurfaceDestroyed(ISurfaceHolder holder);
    }
}

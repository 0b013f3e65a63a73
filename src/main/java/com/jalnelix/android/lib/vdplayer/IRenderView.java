package com.jalnelix.android.lib.vdplayer;

import android.view.View;

import com.jalnelix.android.lib.vdplayer.player.IMediaPlayer;

/**
 * The view a video is drawn into. It reports its surface's life through IRenderCallback and hands
 * the surface to a player through ISurfaceHolder.
 */
public interface IRenderView {

    View getView();

    /** True when the player must wait for the surface to take the video's size before playing. */
    boolean shouldWaitForResize();

    void setVideoSize(int videoWidth, int videoHeight);

    void setVideoRotation(int degree);

    void setAspectRatio(int aspectRatio);

    /** While set, a destroyed surface is not reported, so playback can go on in a new window. */
    void setIgnoreDestroy(boolean ignoreDestroy);

    void addRenderCallback(IRenderCallback callback);

    void removeRenderCallback(IRenderCallback callback);

    interface ISurfaceHolder {

        void bindToMediaPlayer(IMediaPlayer mp);

        IRenderView getRenderView();
    }

    interface IRenderCallback {

        void onSurfaceCreated(ISurfaceHolder holder, int width, int height);

        void onSurfaceChanged(ISurfaceHolder holder, int format, int width, int height);

        void onSurfaceDestroyed(ISurfaceHolder holder);
    }
}

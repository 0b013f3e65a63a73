package com.jalnelix.android.lib.vdplayer.view;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;

import com.jalnelix.android.lib.vdplayer.IRenderView;
import com.jalnelix.android.lib.vdplayer.IVideoView;
import com.jalnelix.android.lib.vdplayer.player.IMediaPlayer;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Draws the video on a TextureView; a Surface over its texture goes to the player. With
 * ignoreDestroy set the texture is kept when the view leaves the window and used again when it
 * comes back, so playback is not torn down.
 */
public class TextureRenderView extends TextureView implements IRenderView, TextureView.SurfaceTextureListener {

    private final IVideoView.AspectRatioMeasurer measurer = new IVideoView.AspectRatioMeasurer(this);
    private final CopyOnWriteArrayList<IRenderCallback> callbacks = new CopyOnWriteArrayList<>();
    private SurfaceTexture surfaceTexture;
    private int width;
    private int height;
    private boolean ignoreDestroy;

    public TextureRenderView(Context context) {
        super(context);
        setSurfaceTextureListener(this);
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public boolean shouldWaitForResize() {
        return false;
    }

    @Override
    public void setVideoSize(int videoWidth, int videoHeight) {
        measurer.setVideoSize(videoWidth, videoHeight);
        requestLayout();
    }

    @Override
    public void setVideoRotation(int degree) {
        measurer.setVideoRotation(degree);
        setRotation(degree);
        requestLayout();
    }

    @Override
    public void setAspectRatio(int aspectRatio) {
        measurer.setAspectRatioMode(aspectRatio);
        requestLayout();
    }

    @Override
    public void setIgnoreDestroy(boolean ignoreDestroy) {
        this.ignoreDestroy = ignoreDestroy;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measurer.doMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(measurer.getMeasuredWidth(), measurer.getMeasuredHeight());
    }

    @Override
    public void addRenderCallback(IRenderCallback callback) {
        callbacks.add(callback);
        if (surfaceTexture != null) {
            ISurfaceHolder holder = new Holder(surfaceTexture);
            callback.onSurfaceCreated(holder, width, height);
            callback.onSurfaceChanged(holder, 0, width, height);
        }
    }

    @Override
    public void removeRenderCallback(IRenderCallback callback) {
        callbacks.remove(callback);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        if (ignoreDestroy && surfaceTexture != null && surfaceTexture != texture) {
            // the kept texture goes back on the view; the player still draws into it
            setSurfaceTexture(surfaceTexture);
            return;
        }
        surfaceTexture = texture;
        this.width = width;
        this.height = height;
        for (IRenderCallback callback : callbacks) {
            callback.onSurfaceCreated(new Holder(texture), width, height);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
        this.width = width;
        this.height = height;
        for (IRenderCallback callback : callbacks) {
            callback.onSurfaceChanged(new Holder(texture), 0, width, height);
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        if (ignoreDestroy) {
            // kept for the next attach; the view must not release it
            return false;
        }
        surfaceTexture = null;
        for (IRenderCallback callback : callbacks) {
            callback.onSurfaceDestroyed(new Holder(texture));
        }
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {
    }

    private class Holder implements ISurfaceHolder {
        private final SurfaceTexture texture;

        Holder(SurfaceTexture texture) {
            this.texture = texture;
        }

        @Override
        public void bindToMediaPlayer(IMediaPlayer mp) {
            if (mp != null) {
                mp.setSurface(new Surface(texture));
            }
        }

        @Override
        public IRenderView getRenderView() {
            return TextureRenderView.this;
        }
    }
}

package com.jalnelix.android.lib.vdplayer.view;

import android.content.Context;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.jalnelix.android.lib.vdplayer.IRenderView;
import com.jalnelix.android.lib.vdplayer.IVideoView;
import com.jalnelix.android.lib.vdplayer.player.IMediaPlayer;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Draws the video on a SurfaceView; its holder goes to the player through setDisplay().
 */
public class SurfaceRenderView extends SurfaceView implements IRenderView, SurfaceHolder.Callback {

    private final IVideoView.AspectRatioMeasurer measurer = new IVideoView.AspectRatioMeasurer(this);
    private final CopyOnWriteArrayList<IRenderCallback> callbacks = new CopyOnWriteArrayList<>();
    private SurfaceHolder currentHolder;
    private int format;
    private int width;
    private int height;
    private boolean ignoreDestroy;

    public SurfaceRenderView(Context context) {
        super(context);
        getHolder().addCallback(this);
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public boolean shouldWaitForResize() {
        return true;
    }

    @Override
    public void setVideoSize(int videoWidth, int videoHeight) {
        if (videoWidth > 0 && videoHeight > 0) {
            getHolder().setFixedSize(videoWidth, videoHeight);
        }
        measurer.setVideoSize(videoWidth, videoHeight);
        requestLayout();
    }

    @Override
    public void setVideoRotation(int degree) {
        // a SurfaceView cannot be rotated; the player turns the picture itself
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
        // a callback added after the surface exists learns of it at once
        if (currentHolder != null) {
            ISurfaceHolder holder = new Holder(currentHolder);
            callback.onSurfaceCreated(holder, width, height);
            callback.onSurfaceChanged(holder, format, width, height);
        }
    }

    @Override
    public void removeRenderCallback(IRenderCallback callback) {
        callbacks.remove(callback);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        currentHolder = holder;
        width = 0;
        height = 0;
        for (IRenderCallback callback : callbacks) {
            callback.onSurfaceCreated(new Holder(holder), 0, 0);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        currentHolder = holder;
        this.format = format;
        this.width = width;
        this.height = height;
        for (IRenderCallback callback : callbacks) {
            callback.onSurfaceChanged(new Holder(holder), format, width, height);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        currentHolder = null;
        if (ignoreDestroy) {
            return;
        }
        for (IRenderCallback callback : callbacks) {
            callback.onSurfaceDestroyed(new Holder(holder));
        }
    }

    private class Holder implements ISurfaceHolder {
        private final SurfaceHolder surfaceHolder;

        Holder(SurfaceHolder surfaceHolder) {
            this.surfaceHolder = surfaceHolder;
        }

        @Override
        public void bindToMediaPlayer(IMediaPlayer mp) {
            if (mp != null) {
                mp.setDisplay(surfaceHolder);
            }
        }

        @Override
        public IRenderView getRenderView() {
            return SurfaceRenderView.this;
        }
    }
}

package com.jalnelix.android.lib.vdplayer.view;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;

import com.jalnelix.android.lib.vdplayer.IRenderView;
import com.jalnelix.android.lib.vdplayer.player.IMediaPlayer;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Draws the video into a TextureView; the player gets a Surface over the view's texture. The
 * texture may outlive a detach while destroy is ignored, so playback goes on when the view is
 * shown again.
 */
public class TextureRenderView extends TextureView implements IRenderView, TextureView.SurfaceTextureListener {

    private final RenderMeasure measure = new RenderMeasure();
    private final CopyOnWriteArrayList<IRenderCallback> callbacks = new CopyOnWriteArrayList<>();
    private final ISurfaceHolder holder = new ISurfaceHolder() {
        @Override
        public void bindToMediaPlayer(IMediaPlayer mp) {
            if (mp == null) {
                return;
            }
            SurfaceTexture texture = getSurfaceTexture();
            if (texture == null) {
                mp.setSurface(null);
                return;
            }
            if (surface == null) {
                surface = new Surface(texture);
            }
            mp.setSurface(surface);
        }

        @Override
        public IRenderView getRenderView() {
            return TextureRenderView.this;
        }
    };
    private Surface surface;
    private int surfaceWidth;
    private int surfaceHeight;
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
        measure.setVideoSize(Math.max(videoWidth, 0), Math.max(videoHeight, 0));
        requestLayout();
    }

    @Override
    public void setVideoRotation(int degree) {
        measure.setVideoRotation(degree);
        setRotation(degree);
        requestLayout();
    }

    @Override
    public void setAspectRatio(int aspectRatio) {
        measure.setAspectRatio(aspectRatio);
        requestLayout();
    }

    @Override
    public void setIgnoreDestroy(boolean ignoreDestroy) {
        this.ignoreDestroy = ignoreDestroy;
    }

    /** A callback added after the texture exists hears of it at once. */
    @Override
    public void addRenderCallback(IRenderCallback callback) {
        callbacks.add(callback);
        if (getSurfaceTexture() != null) {
            callback.onSurfaceCreated(holder, surfaceWidth, surfaceHeight);
            callback.onSurfaceChanged(holder, 0, surfaceWidth, surfaceHeight);
        }
    }

    @Override
    public void removeRenderCallback(IRenderCallback callback) {
        callbacks.remove(callback);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measure.measure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(measure.getMeasuredWidth(), measure.getMeasuredHeight());
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        surfaceWidth = width;
        surfaceHeight = height;
        surface = null;
        for (IRenderCallback callback : callbacks) {
            callback.onSurfaceCreated(holder, width, height);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
        surfaceWidth = width;
        surfaceHeight = height;
        for (IRenderCallback callback : callbacks) {
            callback.onSurfaceChanged(holder, 0, width, height);
        }
    }

    /** With destroy ignored the texture is kept and nothing is reported. */
    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        if (ignoreDestroy) {
            return false;
        }
        for (IRenderCallback callback : callbacks) {
            callback.onSurfaceDestroyed(holder);
        }
        if (surface != null) {
            surface.release();
            surface = null;
        }
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {
    }
}

/*
 * Wraps TextureView so that once a frame has been drawn, the view keeps its own SurfaceTexture and
 * reattaches it when the system offers a new surface. Each constructor installs a private listener
 * on the system, while setSurfaceTextureListener only stores an external listener that gets
 * callbacks after the subclass hooks. Destroy callbacks return false so the system never releases
 * the texture; releaseSurface does that, either on a destroy before any frame or through destroy
 * and release. The hasFrame flag is set on the first update and cleared on release, and it decides
 * between reuse and fresh setup.
 */
package com.jalnelix.android.lib.media.mediakit.view;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.TextureView;

public class TextureViewPlus extends TextureView {
    /**
     * Never handed to the superclass; it gets callbacks forwarded from the internal listener,
     * after the protected hooks.
     */
    private TextureView.SurfaceTextureListener externalListener;

    private TextureView.SurfaceTextureListener internalListener = new SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            // In the reuse path the new surface argument is dropped, and neither the hooks nor the
            // external listener are told.
            if (TextureViewPlus.this.surfaceTexture != null && TextureViewPlus.this.hasFrame) {
                // 已有可用的surface时直接复用
                TextureViewPlus.super.setSurfaceTexture(TextureViewPlus.this.surfaceTexture);
            } else {
                // Order is fixed: onSurfaceAvailable, then onSurfaceTextureAvailable, then the
                // external listener.
                surfaceTexture = surface;
                if (surfaceTexture != null) {
                    onSurfaceAvailable(surfaceTexture, width, height);
                    TextureViewPlus.this.onSurfaceTextureAvailable(surfaceTexture, width, height);
                    if (externalListener != null) {
                        externalListener.onSurfaceTextureAvailable(surfaceTexture, width, height);
                    }
                }
            }
        }

        // Size changes reach hooks and the external listener through onSizeChanged instead.
        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            // 返回false，系统不会去调用release方法，surface的释放由本类自行处理
            if (!hasFrame) {
                // Runs only before any frame; once a frame exists the texture is kept for reuse
                // when a surface becomes available again.
                TextureViewPlus.this.onSurfaceTextureDestroyed(surface);
                releaseSurface();
            }
            return false;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {
            // Set before the hooks run, so every later destroy callback keeps the texture.
            hasFrame = true;
            if (surfaceTexture != null) {
                onSurfaceUpdated(surfaceTexture);
                if (externalListener != null && surfaceTexture != null) {
                    externalListener.onSurfaceTextureUpdated(surfaceTexture);
                }
            }
        }
    };

    private boolean hasFrame = false;
    /**
     * Texture owned by this view; getSurfaceTexture returns this field, not the superclass's.
     */
    private SurfaceTexture surfaceTexture;

    public TextureViewPlus(Context context) {
        super(context);

        registerListener();
    }

    public TextureViewPlus(Context context, AttributeSet attrs) {
        super(context, attrs);

        registerListener();
    }

    public TextureViewPlus(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        registerListener();
    }

    // 内部监听器接管系统回调，外部监听器单独保存
    private void registerListener() {
        // Calls super directly, because this class's override only stores the external listener.
        super.setSurfaceTextureListener(this.internalListener);
    }

    @Override
    public void setSurfaceTexture(SurfaceTexture surfaceTexture) {
        // Skips null and the texture already attached; hasFrame is left unchanged and no listener
        // is called.
        if (surfaceTexture != null && super.getSurfaceTexture() != surfaceTexture) {
            this.surfaceTexture = surfaceTexture;
            super.setSurfaceTexture(this.surfaceTexture);
            // 强制触发一次重绘
            forceRedraw();
        }
    }

    public void forceRedraw() {
        // Flipping twice restores the opaque flag, but each change makes the view redraw.
        setOpaque(!isOpaque());
        setOpaque(!isOpaque());
    }

    @Override
    public SurfaceTexture getSurfaceTexture() {
        // Null after a release, even if the superclass still refers to the old texture.
        return surfaceTexture;
    }

    private void releaseSurface() {
        if(surfaceTexture != null){
            // The hook runs before release so subclasses can still use the texture; the external
            // listener only sees it afterwards.
            onSurfaceReleasing(surfaceTexture);
            surfaceTexture.release();
            if (externalListener != null) {
                externalListener.onSurfaceTextureDestroyed(surfaceTexture);
            }
            // Clearing the field makes a second call only reset hasFrame.
            surfaceTexture = null;
        }

        hasFrame = false;
    }

    public void destroy() {
        releaseSurface();
    }

    public void release() {
        destroy();
    }

    @Override
    public void setSurfaceTextureListener(SurfaceTextureListener listener) {
        this.externalListener = listener;
    }

    @Override
    public SurfaceTextureListener getSurfaceTextureListener() {
        return externalListener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Before a texture is available, size changes are not forwarded.
        if (surfaceTexture != null) {
            onSurfaceSizeChanged(surfaceTexture, w, h);
            onSurfaceTextureSizeChanged(surfaceTexture, w, h);
            if (externalListener != null) {
                externalListener.onSurfaceTextureSizeChanged(surfaceTexture, w, h);
            }
        }
    }

    protected void onSurfaceReleasing(SurfaceTexture surface){

    }

    protected void onSurfaceAvailable(SurfaceTexture surface, int width, int height) {

    }

    protected void onSurfaceUpdated(SurfaceTexture surface) {

    }

    protected void onSurfaceSizeChanged(SurfaceTexture surface, int width, int height) {

    }

    protected void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
    }

    protected void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    /**
     * Told when the view drops a texture that showed no frame, before it is released.
     */
    protected void onSurfaceTextureDestroyed(SurfaceTexture surface) {
    }
}

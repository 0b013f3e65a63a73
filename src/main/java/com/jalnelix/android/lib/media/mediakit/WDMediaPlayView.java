/*
 * A TextureViewPlus that builds an EffectRenderer from its stored PlayerFactory whenever its
 * surface becomes available, keeps the renderer's viewport equal to the surface size, and releases
 * it when the surface goes away or the view is destroyed. setMediaPlayer has to run before the
 * surface is available, because only onSurfaceAvailable creates a renderer; a factory set later is
 * used on the next surface.
 */
package com.jalnelix.android.lib.media.mediakit;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;

import com.jalnelix.android.lib.media.mediakit.gpuimage.FrameSize;
import com.jalnelix.android.lib.media.mediakit.view.TextureViewPlus;

public class WDMediaPlayView extends TextureViewPlus {

    private PlayerFactory factory;
    private EffectRenderer renderer;

    public WDMediaPlayView(Context context) {
        super(context);
    }

    public WDMediaPlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WDMediaPlayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setMediaPlayer(PlayerFactory factory) {
        // Null is ignored, so once a factory is set it can be replaced but not cleared, except by
        // destroy.
        if (factory != null && this.factory != factory) {
            this.factory = factory;
        }
    }

    @Override
    protected void onSurfaceAvailable(SurfaceTexture surface, int width, int height) {
        super.onSurfaceAvailable(surface, width, height);

        if (this.factory != null) {
            renderer = factory.createRenderer(surface);
            renderer.setViewportSize(new FrameSize(width, height));
        }
    }

    @Override
    protected void onSurfaceSizeChanged(SurfaceTexture surface, int width, int height) {
        super.onSurfaceSizeChanged(surface, width, height);

        if (renderer != null) {
            renderer.setViewportSize(new FrameSize(width, height));
        }
    }

    @Override
    protected void onSurfaceReleasing(SurfaceTexture surface) {
        if (renderer != null) {
            renderer.release();
            renderer = null;
        }
    }

    @Override
    public void destroy() {
        super.destroy();

        // Releasing here covers a destroy that arrives while the surface is still alive; nulling
        // the field stops onSurfaceReleasing from releasing the renderer a second time.
        if (renderer != null) {
            renderer.release();
            renderer = null;
        }
        factory = null;
    }
}

/*
 * Produces the background frame for render objects that carry a material. A solid color is written
 * into one reused frame sized to the output. A file path becomes a cached FileDataSource whose
 * decoder comes from FrameRenderer.getOrCreateTrack and is sought to a frame chosen from the time.
 * FrameRenderer.applyEffects calls resolve on each step and scales the result.
 */
package com.jalnelix.android.lib.media.mediakit.core.render;

import android.text.TextUtils;

import com.jalnelix.android.lib.media.mediakit.core.opengl.GLTexture;

import framework.source.FileDataSource;
import framework.media2.ScaledFrameSource;
import framework.media2.TextureFrame;

import java.util.HashMap;
import java.util.Map;

/**
 * Resolves the background frame of a render object from its color or its material file.
 */
class MaterialResolver{
    /**
     * Supplies decoders from its textureCache, so FrameRenderer.onStop stops the decoders that
     * material files create.
     */
    private FrameRenderer renderer;
    private Map<String, FileDataSource> sourceCache = new HashMap<>();
    private final MediaContext context;
    /**
     * The one frame returned for every color material. It is not in FrameRenderer's frameList, so
     * recycleFrame leaves it alone.
     */
    private TextureFrame frame;

    public MaterialResolver(MediaContext context, FrameRenderer renderer) {
        this.context = context;
        this.renderer = renderer;
        this.frame = TextureFrame.obtain();
    }

    /**
     * A null object yields null.
     */
    public final TextureFrame resolve(int time, RenderObject obj) {
        TextureFrame resolvedFrame = null;
        if (obj != null) {
            resolvedFrame = resolveMaterial(time, obj);
        }
        return resolvedFrame;
    }

    TextureFrame resolveMaterial(int time, RenderObject obj) {
        if (obj.getMaterialColor() != null) {
            GLTexture texture = frame.getTexture();
            texture.setSize(context.getWidth(), context.getHeight());
            // The color value is stored in the texture id, and the size is set to the output size.
            texture.setTextureId(obj.getMaterialColor().intValue());
            frame.setSeconds(time);
            return frame;
        } else if (!TextUtils.isEmpty(obj.getMaterialPath())) {
            // One source per path, so the same instance reaches getOrCreateTrack each time and
            // hits its cached decoder.
            FileDataSource source = sourceCache.get(obj.getMaterialPath());
            if (source == null) {
                source = new FileDataSource(obj.getMaterialPath());
                sourceCache.put(obj.getMaterialPath(), source);
            }
            ScaledFrameSource frameSource = renderer.getOrCreateTrack(source);
            if (frameSource != null && frameSource.isActive()) {
                frameSource.setViewWidth(context.getWidth());
                frameSource.setViewHeight(context.getHeight());
                int frameCount = source.getFrameCount();
                // Time wraps around the frame count: with 10 frames, time 23 seeks to frame 3. An
                // unknown or zero count always seeks to 0.
                if (frameCount <= 0) {
                    frameSource.seekTo(0);
                } else {
                    int index = time % frameCount;
                    frameSource.seekTo(index);
                }
                // Null is returned instead when the decoder is missing or inactive.
                return (TextureFrame) frameSource.acquireFrame();
            }
        }
        return null;
    }

    /**
     * Clears the path cache and recycles the shared color frame; the decoders themselves are
     * stopped by FrameRenderer.
     */
    public void release() {
        this.sourceCache.clear();
        frame.recycle();
    }
}

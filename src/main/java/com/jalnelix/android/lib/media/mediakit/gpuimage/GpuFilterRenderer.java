package com.jalnelix.android.lib.media.mediakit.gpuimage;

import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Pair;
import android.view.MotionEvent;

import framework.effect.SurfaceTextureFilter;
import melrelor.effect.BaseFilter;
import melrelor.effect.FilterGroup;
import melrelor.effect.ShaderParamFilter;
import melrelor.effect.TextureBlendFilter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The camera's GPU filter chain: each preview texture goes through the blend source
 * (TextureBlendFilter), the shader effect (ShaderParamFilter) and the overlay filter
 * (SurfaceTextureFilter), in that order, inside one FilterGroup. Filter changes are applied on the
 * GL thread before the next frame. Stickers, touch, output and seeking belong to other renderers and
 * have no effect on this chain.
 */
public class GpuFilterRenderer implements GpuRenderer {
    private final FilterGroup group = new FilterGroup();
    private TextureBlendFilter source;
    private ShaderParamFilter effect;
    private SurfaceTextureFilter filter;

    public GpuFilterRenderer() {
        group.setComparator((a, b) -> rank(a) - rank(b));
    }

    private static int rank(BaseFilter f) {
        if (f instanceof TextureBlendFilter) {
            return 0;
        }
        return f instanceof ShaderParamFilter ? 1 : 2;
    }

    private void swap(BaseFilter old, BaseFilter next) {
        group.runOnGlThread(() -> {
            if (old != null) {
                group.removeFilter(old);
                old.onDestroy();
            }
            if (next != null) {
                group.addFilter(next);
            }
        });
    }

    /** Runs the texture through the chain and returns the texture holding the result. */
    @Override
    public int findFilterIndex(int textureId) {
        return group.applyFilter(textureId);
    }

    @Override
    public void setSize(int width, int height) {
        group.setSize(width, height);
    }

    @Override
    public void setFilter(SurfaceTextureFilter surfaceTextureFilter) {
        swap(filter, surfaceTextureFilter);
        filter = surfaceTextureFilter;
    }

    @Override
    public void setEffect(ShaderParamFilter shaderParamFilter) {
        swap(effect, shaderParamFilter);
        effect = shaderParamFilter;
    }

    @Override
    public void setSource(TextureBlendFilter textureBlendFilter) {
        swap(source, textureBlendFilter);
        source = textureBlendFilter;
    }

    @Override
    public void setFilterParam(Pair<String, Float> filterEntry) {
        ShaderParamFilter current = effect;
        if (current != null) {
            current.putValue(filterEntry);
        }
    }

    @Override
    public void setFilterParams(HashMap<String, Float> filterParams) {
        ShaderParamFilter current = effect;
        if (current != null) {
            current.setValues(filterParams);
        }
    }

    @Override
    public void setBitmap(Bitmap bitmap) {
        TextureBlendFilter current = source;
        if (current != null) {
            current.setOverlayBitmap(bitmap);
        }
    }

    @Override
    public void setUri(Uri uri) {
        TextureBlendFilter current = source;
        if (current != null) {
            current.setOverlayUri(uri);
        }
    }

    @Override
    public void setIntensity(float intensity) {
        TextureBlendFilter current = source;
        if (current != null) {
            current.setIntensity(intensity);
        }
    }

    @Override
    public void setAlpha(float alpha) {
        setIntensity(alpha);
    }

    @Override
    public void setEnabled(boolean enable) {
        group.setEnabled(enable);
    }

    @Override
    public void setTransformMatrix(float[] transformMatrix) {
        group.setTexMatrix(transformMatrix);
    }

    @Override
    public void setFlip(boolean flip) {
        group.setFlipped(flip);
    }

    @Override
    public void runOnRenderThread(Runnable runnable) {
        group.runOnGlThread(runnable);
    }

    /** Starts the overlay filter's playback. */
    @Override
    public void start() {
        SurfaceTextureFilter current = filter;
        if (current != null) {
            current.activate();
        }
    }

    /** The GL context goes away: the chain frees its GL objects and builds them again on next use. */
    @Override
    public void stop() {
        group.onRestore();
    }

    @Override
    public void release() {
        group.onRestore();
    }

    /** Drops every filter. */
    @Override
    public void reset() {
        group.onDestroy();
        source = null;
        effect = null;
        filter = null;
    }

    @Override
    public void dispose() {
        reset();
    }

    @Override
    public void prepare() {
    }

    @Override
    public void setFilterIndex(int index) {
    }

    @Override
    public void setFilterName(String filterName) {
    }

    @Override
    public void setOutputUri(Uri uri) {
    }

    @Override
    public void setTimestamp(long timestamp) {
    }

    @Override
    public void seekToTimestamp(long timestamp, boolean isGallery) {
    }

    @Override
    public void setFilterParamList(List<FilterParam> filterParamList) {
    }

    @Override
    public void setWatermark(Bitmap watermark) {
    }

    @Override
    public void setBackground(Bitmap bitmap) {
    }

    @Override
    public void setScale(float scale) {
    }

    @Override
    public void setStickers(List<GpuSticker> gpuStickers) {
    }

    @Override
    public void setExtraParams(Map<String, Object> params) {
    }

    @Override
    public void setOrientation(int orientation) {
    }

    @Override
    public void setMirror(boolean mirror) {
    }

    @Override
    public void addSticker(GpuSticker gpuSticker) {
    }

    @Override
    public void removeSticker(GpuSticker sticker) {
    }

    @Override
    public void addStickers(List<GpuSticker> stickers) {
    }

    @Override
    public void onTouchEvent(MotionEvent motionEvent) {
    }
}

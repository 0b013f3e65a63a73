/*
 * Declares the operations of a GPU renderer. Callers pick a filter by index, name, filter object
 * or named float values, and supply a source image as a Uri or Bitmap along with a size and an
 * output Uri. Other calls set timestamps and seeking, orientation, flip, mirror, alpha, intensity,
 * scale and transform matrix, and add stickers, a watermark or a background. The lifecycle runs
 * through prepare, start, stop, reset, release and dispose.
 */
package com.jalnelix.android.lib.media.mediakit.gpuimage;

import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Pair;
import android.view.MotionEvent;

import melrelor.effect.ShaderParamFilter;
import framework.effect.SurfaceTextureFilter;
import melrelor.effect.TextureBlendFilter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public interface GpuRenderer {
    void setFilterIndex(int index);

    void setFilterName(String filterName);

    void setFilter(SurfaceTextureFilter surfaceTextureFilter);

    void setFilterParam(Pair<String, Float> filterEntry);

    void setFilterParams(HashMap<String, Float> filterParams);

    void setEnabled(boolean enable);

    void setUri(Uri uri);

    void setBitmap(Bitmap bitmap);

    void setSize(int width, int height);

    void setOutputUri(Uri uri);

    void setTimestamp(long timestamp);

    void seekToTimestamp(long timestamp, boolean isGallery);

    void setAlpha(float alpha);

    /**
     * Accepts a list of the type FilterParam.parseParams returns, one FilterParam per parsed
     * entry.
     */
    void setFilterParamList(List<FilterParam> filterParamList);

    int findFilterIndex(int imageEffect);

    void setEffect(ShaderParamFilter shaderParamFilter);

    void setSource(TextureBlendFilter textureBlendFilter);

    void setWatermark(Bitmap watermark);

    void setBackground(Bitmap bitmap);

    void setIntensity(float intensity);

    void setScale(float scale);

    void runOnRenderThread(Runnable runnable);

    void setStickers(List<GpuSticker> gpuStickers);

    /**
     * Values are untyped Objects keyed by String, so each implementation decides which keys and
     * value types it reads.
     */
    void setExtraParams(Map<String, Object> params);

    void setTransformMatrix(float[] transformMatrix);

    void setOrientation(int orientation);

    void setFlip(boolean flip);

    void setMirror(boolean mirror);

    void start();

    void stop();

    void release();

    void reset();

    void addSticker(GpuSticker gpuSticker);

    void removeSticker(GpuSticker sticker);

    void addStickers(List<GpuSticker> stickers);

    void onTouchEvent(MotionEvent motionEvent);

    void dispose();

    void prepare();
}

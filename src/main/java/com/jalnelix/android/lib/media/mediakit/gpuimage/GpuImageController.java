/*
 * Declares the control surface for a GPU image pipeline. It takes input as an image or video URI,
 * a bitmap or a texture id. It adjusts brightness, contrast, flip, orientation, strength and named
 * float parameters, and manages a list of stickers. It starts and stops preview and recording, and
 * reports through error, size and frame listeners.
 */
package com.jalnelix.android.lib.media.mediakit.gpuimage;

import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Pair;
import android.view.MotionEvent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import melrelor.effect.OnErrorListener;
import melrelor.effect.OnFrameListener;
import melrelor.effect.OnSizeListener;

public interface GpuImageController {
    void setBrightnessLevel(float level);

    void setContrast(float contrast);

    void setFlip(boolean flipHorizontal);

    /**
     * Accepts lists in the shape that EffectParam.parseList produces.
     */
    void setEffectParams(List<EffectParam> params);

    void setSize(int width, int height);

    void setPreview(boolean preview);

    void setBitmap(Bitmap bitmap);

    void setMaskBitmap(Bitmap maskBitmap);

    void setTextureMatrix(float[] matrix);

    void setOnErrorListener(OnErrorListener listener);

    void setOnSizeListener(OnSizeListener listener);

    void setOnFrameListener(OnFrameListener listener);

    void onTouchEvent(MotionEvent event);

    void startPreview();

    void stopPreview();

    void setEnabled(boolean enabled);

    void setImageUri(Uri uri);

    void setVideoUri(Uri uri);

    void setParams(HashMap<String, Float> params);

    /**
     * Sets one named float parameter, whereas setParams takes a whole map of names to values.
     */
    void setFilterParam(Pair<String, Float> pair);

    void setOrientation(int orientation);

    void setStickers(List<GpuSticker> stickers);

    void replaceStickers(List<GpuSticker> stickers);

    void addSticker(GpuSticker sticker);

    void removeSticker(GpuSticker sticker);

    void clearStickers();

    void startRecording();

    void stopRecording();

    void setTextureId(int textureId);

    void setTimestamp(long timestamp);

    void setStrength(float strength);

    public void release();

    public void runOnGlThread(Runnable run);

    public int getFilterAt(int position);

    public void setFilterPath(String path);

    void setConfig(Map<String, Object> configs);

    void setOverlayBitmap(Bitmap overlayBitmap);

    void seekWithFlag(long millis, boolean flag);

}

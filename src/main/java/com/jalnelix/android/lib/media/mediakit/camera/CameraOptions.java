/*
 * Lists package-private controls for a camera session: capture start and stop, zoom, filters and
 * their parameters, beauty level, stickers, watermark, effects, recording mode and flash. Being
 * package-private, it can only be implemented or used from this package.
 */
package com.jalnelix.android.lib.media.mediakit.camera;

import android.graphics.Bitmap;
import android.util.Pair;

import java.util.HashMap;

import melrelor.effect.ShaderParamFilter;
import melrelor.effect.TextureBlendFilter;

interface CameraOptions {

    void start();

    boolean isEnabled();

    void stop();

    void release();

    void reset();

    long getTimestamp();

    void setBrightness(float level);

    float getZoom();

    void setZoom(float filter);

    int getCurrentFilter();

    void setFilterIndex(int index);

    int getFrameWidth();

    int getFrameHeight();

    void setBeautyLevel(int level);

    int getFrameRate();

    void enableSticker();

    void setStickerPath(String path);

    void enableBeauty();

    void setWatermark(Bitmap frame);

    void setEffectListener(TextureBlendFilter drawer);

    void setEffect(ShaderParamFilter info);

    void setFilterParam(Pair<String, Float> param);

    void setFilterParams(HashMap<String, Float> params);

    void startRecording();

    void setRecordMode(int mode);

    void toggleFlash();
}

/*
 * Declares what a camera capture backend must offer: segmented video recording with speed and
 * duration queries, still photos, and filter and beauty settings. CameraPipeline implements it,
 * and CameraPreviewManager forwards its public methods of the same names to that implementation.
 */
package com.jalnelix.android.lib.media.mediakit.camera;

import android.graphics.Bitmap;
import android.util.Pair;

import melrelor.effect.ShaderParamFilter;
import melrelor.effect.TextureBlendFilter;

import java.util.HashMap;

interface CameraControls {
    
    void startRecording();

    void pauseRecording();

    void stopRecording();

    boolean isRecording();

    void takePicture();

    float getSpeed();

    void setSpeed(float speed);

    long getDuration();

    int getSegmentCount();

    void combineSegments();

    void removeLastSegment();

    void clearSegments();

    int getFrameCount();

    int getMinDuration();

    int getMaxDuration();

    void setBitmap(Bitmap bitmap);

    void setSource(TextureBlendFilter source);

    void setEffect(ShaderParamFilter effect);

    void setFilterParam(Pair<String, Float> param);

    void setFilterParams(HashMap<String, Float> params);

    void setFilterPath(String name);

    void setIntensity(float intensity);

    /**
     * Levels are divided by 10 before they reach the beauty filter, so level 5 becomes 0.5.
     */
    void setSmoothLevel(int level);

    void setWhitenLevel(int level);

    void setRuddyLevel(int level);
}

/*
 * Declares the camera and recording operations that callers drive; WDCameraWrapper implements it
 * and CameraRegistry.createCamera returns one. In WDCameraWrapper, onStart resumes the camera and
 * onStop releases it. prepareRecord and startRecordWithMode load and save settings per activity
 * through CameraRegistry.
 */
package com.jalnelix.android.lib.media.ugckit.camera;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.jalnelix.android.lib.media.mediakit.camera.CameraPreviewLayout;
import com.jalnelix.android.lib.media.ugckit.view.filter.BeautyParams;

import melrelor.effect.ShaderParamFilter;

public interface CameraControl {
    View attachPreview(FrameLayout container);

    CameraPreviewLayout getPreviewLayout();

    /**
     * In WDCameraWrapper the index runs from 0 to 4 and mirrors setRecordSpeed.
     */
    int getSpeedIndex();

    boolean isBeautyEnabled();

    int getCurrentZoom();

    void lockFocus();

    void unlockFocus();

    Bundle buildTrackBundle();

    int getVersion();

    void setAspectRatio3(int index);

    void startRecordWithMode(Activity activity, int modeCommon);

    void setRecordCallback(RecordCallback callback);

    void setFilter(BeautyParams beautyParams);

    void updateBeauty(BeautyParams beautyParams, int dataType);

    void setEffectMaterial(ShaderParamFilter material);

    /**
     * Indices 0 to 4 select speeds of one third, 0.5, 1, 1.25 and 2; any other index falls back to
     * 1.
     */
    void setRecordSpeed(int index);

    void prepareRecord(Activity activity, int modeCommon);

    void applyEffectChange(BeautyParams beautyParams);

    void openCamera();

    void onResume();

    void onStart();

    void onStop();

    void onPause();

    void unregisterListeners();

    void release();

    void switchCamera();

    void toggleTorch();

    void applyFilter();

    void updateFilterMaterial();

    void applyBeautyAndFilter();

    boolean isFrontCamera();

    boolean isTorchEnabled();

    int getAspectRatio();

    int getMaxZoomIndex();

    void commitSettings();

    void stopRecording();

    void resetRecord();

    int getMinBitrate();

    int getMaxBitrate();

    int getExposure();
}

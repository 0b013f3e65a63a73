/*
 * Declares the camera operations that WdCamera calls without knowing which API backs them.
 * CameraController2 implements it for camera2, and WdCamera otherwise builds a CameraController.
 */
package com.jalnelix.android.lib.media.mediakit.camera;

import android.graphics.Rect;
import android.hardware.Camera;
import android.util.Pair;

import com.jalnelix.android.lib.media.mediakit.camera.callback.ErrorCallback;
import com.jalnelix.android.lib.media.mediakit.camera.callback.FrameCallback;
import com.jalnelix.android.lib.media.mediakit.camera.callback.FrameCallback2;
import com.jalnelix.android.lib.media.mediakit.camera.callback.SurfaceTextureCallback;

public interface CameraController3 {

    /**
     * In CameraController2 this creates the preview texture and opens the device, which starts
     * frames flowing.
     */
    void start5();

    void close();

    void pause();

    void resume();

    void setErrorCallback(ErrorCallback callback);

    void setStateCallback(FrameCallback2 callback);

    void setFrameCallback(FrameCallback callback);

    void setTextureCallback(SurfaceTextureCallback callback);

    void switchCamera();

    boolean isFrontFacing();

    void setFacing(boolean front);

    int getApiVersion();

    /**
     * CameraController2 returns its computed orientation value, which WdCamera compares with 90
     * and 270 to swap the width and height.
     */
    int getSensorOrientation();

    int getPreviewWidth();

    int getPreviewHeight();

    boolean setExposureLock(boolean lock);

    void setMeteringRect(Rect meteringRect);

    void setFlashLight(boolean flash);

    boolean supportsFocus();

    Camera.Size chooseSize(Pair<Integer, Integer> ratio);

    Rect calculateFocusRect(float x, float y, int width, int height, int displayOrientation);

}

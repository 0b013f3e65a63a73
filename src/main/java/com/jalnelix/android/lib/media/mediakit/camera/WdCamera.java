/*
 * Joins one camera controller, a CameraPipeline for effects and recording, and a CameraRenderer
 * into a single shared camera object. getInstance builds it once, with double-checked locking on a
 * volatile field, and chooses the camera2 controller only when main is true and the SDK is at
 * least Lollipop. The controller's texture reaches the renderer through
 * onSurfaceTextureAvailable2, and each frame triggers a draw through onFrame. The renderer calls
 * back into the pipeline to process each texture and draws to the Surface from the preview
 * layout's texture listener. Most public methods forward to the pipeline, and removing the last
 * listener tears everything down through destroy.
 */
package com.jalnelix.android.lib.media.mediakit.camera;

import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.opengl.EGLContext;
import android.os.Build;
import android.util.Pair;
import android.view.Surface;
import android.view.TextureView;

import com.jalnelix.android.lib.media.mediakit.MediaEnvironment;
import com.jalnelix.android.lib.media.mediakit.camera.callback.ErrorCallback;
import com.jalnelix.android.lib.media.mediakit.camera.callback.FrameCallback2;
import com.jalnelix.android.lib.media.mediakit.camera.callback.SurfaceTextureCallback;
import com.jalnelix.android.lib.media.mediakit.camera.param.CameraConfig;
import melrelor.effect.ShaderParamFilter;
import melrelor.effect.TextureBlendFilter;
import melrelor.image.MediaLog;
import melrelor.render.CameraRenderer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class WdCamera implements TextureView.SurfaceTextureListener, SurfaceTextureCallback,
        FrameCallback2, CameraRenderer.FrameCallback {

    private static volatile WdCamera instance;
    private CameraController3 cameraController;
    private CameraPipeline effectManager;
    private CameraRenderer encoder;
    private List<Object> listeners = new ArrayList<>();
    private boolean started = false;
    private CameraPreviewLayout previewLayout;
    private CameraConfig cameraParams = CameraConfig.getInstance();

    private WdCamera(boolean main) {
        if (main && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cameraController = new CameraController2();
        } else {
            cameraController = new CameraController();
        }
        // The controller reports frames and its texture back to this object.
        cameraController.setStateCallback(this);
        cameraController.setTextureCallback(this);
        effectManager = new CameraPipeline();
        encoder = new CameraRenderer();
        // The renderer starts here; its EGL context, per-frame processing, timestamp and release
        // callbacks all come back to this object.
        encoder.startRenderer();
        encoder.setListener(this);
        // Orientation tracking runs for the life of the instance, and destroy disables it.
        OrientationManager.getInstance().enable();
    }

    /**
     * The argument only matters on the first call; later calls return the existing instance
     * whatever main is.
     */
    public static WdCamera getInstance(boolean main) {
        if (instance == null) {
            synchronized (WdCamera.class) {
                if (instance == null) {
                    instance = new WdCamera(main);
                }
            }
        }
        return instance;
    }

    private void adjustPreviewOrientation() {
        int width, height;
        if (cameraController.getSensorOrientation() == 90 || cameraController.getSensorOrientation() == 270) {
            width = cameraController.getPreviewHeight();
            height = cameraController.getPreviewWidth();
        } else {
            width = cameraController.getPreviewWidth();
            height = cameraController.getPreviewHeight();
        }
        // Example: a 1280x720 preview with orientation 90 gives a width of 720; with aspectRatio
        // 0.5625 the frame height is (int)(720 / 0.5625) = 1280, taken from the configured ratio
        // rather than the camera height.
        int h = (int) ((float) width / CameraConfig.getInstance().aspectRatio);
        MediaLog.debug("<><> adjustOrientation size " + width + "x" + h + "  " + (float) width / h);
        encoder.setFrameSize(width, h);
        // Unlike updateTextureSize, this also tells the pipeline that the preview size changed.
        effectManager.updatePreviewSize();
    }

    /**
     * Computes the same width and frame height as adjustPreviewOrientation but does not notify the
     * pipeline; setAspectRatio2 uses it after a ratio change.
     */
    private void updateTextureSize() {
        int width, height;
        if (cameraController.getSensorOrientation() == 90 || cameraController.getSensorOrientation() == 270) {
            width = cameraController.getPreviewHeight();
            height = cameraController.getPreviewWidth();
        } else {
            width = cameraController.getPreviewWidth();
            height = cameraController.getPreviewHeight();
        }
        int h = (int) ((float) width / CameraConfig.getInstance().aspectRatio);
        encoder.setFrameSize(width, h);
        MediaLog.debug("<><> updateTextureSize " + width + "x" + h + "  " + (float) width / h);
    }

    /**
     * Within this class the list serves only as a reference count, and removeListener destroys the
     * camera when the last entry goes.
     */
    public void addListener(Object callback) {
        if (!listeners.contains(callback)) {
            listeners.add(callback);
        }
    }

    public void removeListener(Object callback) {
        // Removing an object that was never added does nothing, so it cannot trigger destroy.
        if (listeners.contains(callback)) {
            listeners.remove(callback);
            if (listeners.size() > 0) {
                return;
            }
            destroy();
        }
    }

    public void resume() {
        if (!started) {
            cameraController.resume();
            started = true;
            cameraController.setStateCallback(this);
        }
        // The frame size and the layout ratio are refreshed on every call, even when the camera
        // has already started.
        adjustPreviewOrientation();
        if(previewLayout!=null){
            previewLayout.setAspectRatio(cameraParams.aspectRatio);
        }
    }

    public void pause() {
        if (started) {
            cameraController.start5();
            cameraController.setStateCallback(this);
        }
    }

    public void stop() {
        // Detaching the state callback first stops onFrame from requesting draws; resume and pause
        // set it again.
        cameraController.setStateCallback(null);
        cameraController.pause();
    }

    /**
     * Closes the controller but keeps the renderer, the pipeline and the singleton; destroy is the
     * full teardown.
     */
    public void release() {
        started = false;
        cameraController.close();
    }

    public void destroy() {
        started = false;
        cameraController.close();
        effectManager.releaseRecorders();
        releaseEffects();
        encoder.stopRenderer();
        // Clearing the singleton lets the next getInstance build a new camera, possibly with a
        // different controller.
        instance = null;
        OrientationManager.getInstance().disable();
    }

    public void switchCamera() {
        cameraController.switchCamera();
        // The new camera can have a different orientation or preview size, so the frame size is
        // recomputed.
        adjustPreviewOrientation();
        // toggleFlash treats exposureLocked as the torch state; the flag is cleared after a switch
        // to the front camera.
        if(cameraController.isFrontFacing()){
            CameraConfig.getInstance().exposureLocked = false;
        }
    }

    public void toggleFlash() {
        // Flips the shared flag first, then applies it as the torch state.
        CameraConfig.getInstance().exposureLocked = !CameraConfig.getInstance().exposureLocked;
        cameraController.setFlashLight(CameraConfig.getInstance().exposureLocked);
    }

    public void stopRecording() {
        effectManager.stopRecording();
        encoder.requestDraw();
    }

    public void setFilterIndex(int index) {
        effectManager.setSmoothLevel(index);
    }

    public void setStickerIndex(int index) {
        effectManager.setWhitenLevel(index);
    }

    public void setEffectIndex(int index) {
        effectManager.setRuddyLevel(index);
    }

    public void startRecording() {
        effectManager.startRecording();
    }

    public void pauseRecording() {
        effectManager.pauseRecording();
    }

    public void resumeRecording() {
        // Resuming calls the same pipeline method as startRecording.
        effectManager.startRecording();
    }

    public void cancelRecording() {
        effectManager.clearSegments();
    }

    public void setAspectRatio2(int mode) {
        // The config ratio is updated first, because the pipeline, the layout and
        // updateTextureSize all read aspectRatio; getPreviewLayout creates the layout if needed.
        cameraParams.setAspectRatioMode(mode);
        effectManager.updateRecordSize();
        getPreviewLayout().setAspectRatio(cameraParams.aspectRatio);
        updateTextureSize();
    }

    public void setWatermark(Bitmap frame) {
        effectManager.setBitmap(frame);
    }

    public void setEffect(ShaderParamFilter info) {
        effectManager.setEffect(info);
    }

    public void setFilterParam(Pair<String, Float> pair) {
        effectManager.setFilterParam(pair);
    }

    public void setFilterParams(HashMap<String, Float> params) {
        effectManager.setFilterParams(params);
    }

    public void setEffectListener(TextureBlendFilter drawer) {
        effectManager.setSource(drawer);
    }

    public void setStickerPath(String path) {
        effectManager.setFilterPath(path);
    }

    public void setBeauty(float beautyLevel) {
        effectManager.setIntensity(beautyLevel);
    }

    public float getBeautyLevel() {
        return effectManager.getSpeed();
    }

    public void addRecordCallback(RecordCallback callback) {
        // Removal calls RecordCallbackAdapter.of again, so it relies on of returning an equal
        // adapter for the same callback.
        effectManager.addListener(RecordCallbackAdapter.of(callback));
    }

    public void setErrorCallback(ErrorCallback callback) {
        // The controller and the renderer report through the same error callback.
        if (cameraController != null) {
            cameraController.setErrorCallback(callback);
        }
        if (encoder != null) {
            encoder.setErrorCallback(callback);
        }
    }

    public void setBrightness(float brightness) {
        effectManager.setSpeed(brightness);
    }

    public boolean isRecording() {
        return effectManager.isRecording();
    }

    public long getRecordDuration() {
        return effectManager.getDuration();
    }

    public int getFrameCount() {
        return effectManager.getFrameCount();
    }

    public void startEffects() {
        effectManager.takePicture();
    }

    public void stopEffects() {
        effectManager.removeLastSegment();
    }

    public void releaseEffects() {
        effectManager.clearSegments();
    }

    public CameraPreviewLayout getPreviewLayout() {
        if (previewLayout == null) {
            previewLayout = new CameraPreviewLayout(MediaEnvironment.getAppContext());
            // A new layout starts at 0.5625 (9:16) until resume or setAspectRatio2 applies the
            // configured ratio; the texture listener is set again on every call.
            previewLayout.setAspectRatio(0.5625f);
        }
        previewLayout.setSurfaceTextureListener(this);
        return previewLayout;
    }

    public void refreshPreview() {
        effectManager.updateRecordSize();
    }

    public boolean isFrontFacing() {
        return cameraController.isFrontFacing();
    }

    @Override
    public void onFrame(byte[] data) {
        encoder.requestDraw();
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // Each available view texture gets a new Surface for the renderer to draw into.
        encoder.setSurface(new Surface(surface));
        encoder.setDisplaySize(width, height);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        encoder.setDisplaySize(width, height);
        MediaLog.debug("<><> WDCamera onSurfaceTextureSizeChanged " + width + "-" + height + " " + (float) width / height);
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        encoder.pauseRendering();
        // Returning true lets the TextureView release the SurfaceTexture; the renderer only
        // pauses.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    @Override
    public void onEglContextReady(EGLContext context) {
        effectManager.setEglContext(context);
    }

    @Override
    public int onFrameProcessed(int texture, int width, int height) {
        return effectManager.processFrame(texture, width, height);
    }

    @Override
    public void onRelease() {
        effectManager.releaseFilter();
        if (previewLayout != null) {
            previewLayout.release();
            // After this the next getPreviewLayout call creates a new layout.
            previewLayout = null;
        }
    }

    @Override
    public void onFrameTimestamp(int textureId, long baseTimestampNs) {
        effectManager.onFrameUpdate(textureId, baseTimestampNs);
    }

    @Override
    public void onSurfaceTextureAvailable2(SurfaceTexture surfaceTexture) {
        // The controller calls this from openCamera with the camera's SurfaceTexture, which the
        // renderer then takes as its input.
        encoder.postSurfaceTexture(surfaceTexture);
    }

    public int getApiVersion() {
        return cameraController.getApiVersion();
    }

    public void removeRecordCallback(RecordCallback callback) {
        effectManager.removeListener(RecordCallbackAdapter.of(callback));
    }

    /**
     * Callbacks are wrapped by RecordCallbackAdapter before being handed to the pipeline.
     */
    public interface RecordCallback {

        void onStart3();

        void onProgress(float progress);

        void onStop3();

        void onStopError(Exception e);

        void onFileSaved(String path);

        void onSaved(String path, long format);

        void onPause3();

        void onPauseError(Exception e);

        void onDuration(long timestamp);

        void onError(Exception e);
    }

}

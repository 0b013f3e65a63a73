/*
 * Single access point for the camera screen: it picks a camera controller, owns a CameraPipeline
 * and a CameraRenderer, and wires their callbacks together. Camera frames reach the renderer
 * through onFrameAvailable. The renderer then calls processFrame for filtering and
 * onFrameProcessed for recording, and onEglContextReady shares its EGL context with the recorders.
 * TextureView events from the lazily built preview layout set the renderer's output surface and
 * pause it. Recording, filter and segment calls are forwarded unchanged to the pipeline, and
 * removing the last observer tears everything down and clears the singleton.
 */
package com.jalnelix.android.lib.media.mediakit.camera;

import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.opengl.EGLContext;
import android.os.Build;
import android.util.Pair;
import android.view.Surface;
import android.view.TextureView;

import com.jalnelix.android.lib.media.mediakit.MediaKit;
import com.jalnelix.android.lib.media.mediakit.camera.callback.FrameCallback;
import com.jalnelix.android.lib.media.mediakit.camera.callback.FrameCallback2;
import com.jalnelix.android.lib.media.mediakit.camera.param.CameraConfig;
import melrelor.effect.ShaderParamFilter;
import melrelor.effect.TextureBlendFilter;
import framework.render.CameraRenderer;
import framework.util2.Logger2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CameraPreviewManager implements TextureView.SurfaceTextureListener, FrameCallback2, FrameCallback, CameraRenderer.FrameListener {
    /**
     * volatile, so the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile CameraPreviewManager instance;
    private CameraPreviewLayout previewLayout;
    private CameraController3 cameraController;
    private CameraPipeline pipeline;
    private CameraRenderer renderer;
    private List<Object> listeners = new ArrayList<>();
    private boolean previewing = false;
    private CameraConfig params = CameraConfig.getInstance();

    /**
     * Camera2 is used only when requested and the device runs Lollipop or later; otherwise the
     * older controller is built.
     */
    private CameraPreviewManager(boolean useCamera2) {
        if (useCamera2 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cameraController = new CameraController2();
        } else {
            cameraController = new CameraController();
        }
        cameraController.setFrameCallback(this);
        cameraController.setStateCallback(this);
        pipeline = new CameraPipeline();
        renderer = new CameraRenderer();
        renderer.startRendering();
        renderer.setListener(this);
        OrientationManager.getInstance().enable();
    }

    /**
     * useCamera2 matters only when an instance is built. Until release clears the singleton, every
     * call returns the existing manager whatever the flag says.
     */
    public static CameraPreviewManager getInstance(boolean useCamera2) {
        if (instance == null) {
            synchronized (CameraPreviewManager.class) {
                if (instance == null) {
                    instance = new CameraPreviewManager(useCamera2);
                }
            }
        }
        return instance;
    }

    private void updatePreviewSize() {
        int w, h;
        // For a sensor at 90 or 270 degrees the preview width and height are swapped, so a
        // 1280x720 preview gives width 720.
        if (cameraController.getSensorOrientation() == 90 || cameraController.getSensorOrientation() == 270) {
            w = cameraController.getPreviewHeight();
            h = cameraController.getPreviewWidth();
        } else {
            w = cameraController.getPreviewWidth();
            h = cameraController.getPreviewHeight();
        }
        // The height is discarded and recomputed from the aspect ratio: width 720 at ratio 0.5625
        // gives 1280.
        h = (int) (((float) w) / CameraConfig.getInstance().aspectRatio);
        renderer.setOutputSize(w, h);
        pipeline.updatePreviewSize();
    }

    /**
     * Same size rule as updatePreviewSize, but only the renderer output changes; setPreviewRatio
     * updates the pipeline itself.
     */
    private void updateRecordSize() {
        int w, h;
        if (cameraController.getSensorOrientation() == 90 || cameraController.getSensorOrientation() == 270) {
            w = cameraController.getPreviewHeight();
            h = cameraController.getPreviewWidth();
        } else {
            w = cameraController.getPreviewWidth();
            h = cameraController.getPreviewHeight();
        }
        h = (int) (((float) w) / CameraConfig.getInstance().aspectRatio);
        renderer.setOutputSize(w, h);
    }

    public void addObserver(Object observer) {
        if (!listeners.contains(observer)) {
            listeners.add(observer);
        }
    }

    /**
     * Removing the last observer releases the whole manager, which also deletes recorded segment
     * files.
     */
    public void removeObserver(Object observer) {
        if (listeners.contains(observer)) {
            listeners.remove(observer);
            if (listeners.size() <= 0) {
                release();
            }
        }
    }

    /**
     * The camera starts only when preview is not already running, but the sizes and the layout
     * ratio are refreshed on every call.
     */
    public void startPreview() {
        if (!previewing) {
            cameraController.start5();
            previewing = true;
            cameraController.setFrameCallback(this);
        }
        updatePreviewSize();
        if (previewLayout != null) {
            previewLayout.setAspectRatio(params.aspectRatio);
        }
    }

    public void resumePreview() {
        if (previewing) {
            cameraController.resume();
            cameraController.setFrameCallback(this);
        }
    }

    /**
     * Leaves previewing set, so resumePreview can restart the camera and reattach the frame
     * callback. pausePreview instead closes the camera and clears the flag.
     */
    public void releaseCamera() {
        cameraController.setFrameCallback(null);
        cameraController.pause();
    }

    public void pausePreview() {
        previewing = false;
        cameraController.close();
    }

    /**
     * Clearing instance makes the next getInstance build a new manager, controller and renderer.
     * Because clearSegments runs, recorded segments are deleted from disk, not just forgotten.
     */
    public void release() {
        previewing = false;
        cameraController.close();
        pipeline.releaseRecorders();
        clearSegments();
        renderer.release();
        instance = null;
        OrientationManager.getInstance().disable();
    }

    /**
     * Switching to the front camera only clears the torch flag in CameraConfig; no setFlashLight
     * call is made here.
     */
    public void switchCamera() {
        cameraController.switchCamera();
        if (cameraController.isFrontFacing()) {
            CameraConfig.getInstance().torchEnabled = false;
        }
    }

    public void toggleFlash() {
        CameraConfig.getInstance().torchEnabled = !CameraConfig.getInstance().torchEnabled;
        cameraController.setFlashLight(CameraConfig.getInstance().torchEnabled);
    }

    /**
     * A render is requested right after the capture request so a frame is drawn. The photo result
     * arrives as onPhotoSaved or onPhotoError.
     */
    public void takePhoto() {
        pipeline.takePicture();
        renderer.requestRender();
    }

    public void setSmoothLevel(int level) {
        pipeline.setSmoothLevel(level);
    }

    public void setWhitenLevel(int level) {
        pipeline.setWhitenLevel(level);
    }

    public void setRuddyLevel(int level) {
        pipeline.setRuddyLevel(level);
    }

    public void startRecording() {
        pipeline.startRecording();
    }

    public void pauseRecording() {
        pipeline.pauseRecording();
    }

    public void stopRecording() {
        pipeline.stopRecording();
    }

    /**
     * The ratio mode is stored first because both size updates read it from CameraConfig.
     * getPreviewLayout is used instead of the field, so the layout is created if it does not exist
     * yet.
     */
    public void setPreviewRatio(int ratio) {
        params.setAspectRatioMode(ratio);
        pipeline.updateRecordSize();
        getPreviewLayout().setAspectRatio(params.aspectRatio);
        updateRecordSize();
    }

    public void setBitmap(Bitmap bitmap) {
        pipeline.setBitmap(bitmap);
    }

    public void setEffect(ShaderParamFilter effect) {
        pipeline.setEffect(effect);
    }

    public void setFilterParam(Pair<String, Float> param) {
        pipeline.setFilterParam(param);
    }

    public void setFilterParams(HashMap<String, Float> params) {
        pipeline.setFilterParams(params);
    }

    public void setSource(TextureBlendFilter source) {
        pipeline.setSource(source);
    }

    public void setFilterPath(String name) {
        pipeline.setFilterPath(name);
    }

    public void setIntensity(float intensity) {
        pipeline.setIntensity(intensity);
    }

    public float getSpeed() {
        return pipeline.getSpeed();
    }

    public void setSpeed(float speed) {
        pipeline.setSpeed(speed);
    }

    public boolean isRecording() {
        return pipeline.isRecording();
    }
    
    public long getDuration() {
        return pipeline.getDuration();
    }

    public int getSegmentCount() {
        return pipeline.getSegmentCount();
    }

    public void combineSegments() {
        pipeline.combineSegments();
    }

    public void removeLastSegment() {
        pipeline.removeLastSegment();
    }

    public void clearSegments() {
        pipeline.clearSegments();
    }

    public void refreshRecordSize() {
        pipeline.updateRecordSize();
    }

    /**
     * Built lazily with a 0.5625 starting ratio. The surface listener is set on every call, so the
     * returned layout reports to this manager.
     */
    public CameraPreviewLayout getPreviewLayout() {
        if (previewLayout == null) {
            previewLayout = new CameraPreviewLayout(MediaKit.getContext());
            previewLayout.setAspectRatio(0.5625f);
        }
        previewLayout.setSurfaceTextureListener(this);
        return previewLayout;
    }

    public boolean isFrontCamera() {
        return cameraController.isFrontFacing();
    }

    public void addListener(CaptureListener listener) {
        pipeline.addListener(listener);
    }

    public void removeListener(CaptureListener listener) {
        pipeline.removeListener(listener);
    }

    public int getCameraType() {
        return cameraController.getApiVersion();
    }

    /**
     * The byte buffer is ignored; each camera frame only triggers a render.
     */
    @Override
    public void onFrame(byte[] data) {
        renderer.requestRender();
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        renderer.setSurface(new Surface(surface));
        renderer.setPreviewSize(width, height);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        renderer.setPreviewSize(width, height);
        Logger2.log("<> WDCamera onSurfaceTextureSizeChanged " + width + "-" + height + " " + ((float) width / (float) height));
    }

    /**
     * Returning true tells TextureView it may release the SurfaceTexture after this call;
     * rendering is paused first.
     */
    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        renderer.pauseRendering();
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        // Do nothing
    }

    @Override
    public void onEglContextReady(EGLContext sharedContext) {
        pipeline.setEglContext(sharedContext);
    }

    @Override
    public int processFrame(int textureId, int width, int height) {
        return pipeline.processFrame(textureId, width, height);
    }

    /**
     * Releases the filters and drops previewLayout, so the next getPreviewLayout builds a new view
     * and attaches this listener to it.
     */
    @Override
    public void onRelease() {
        pipeline.releaseFilter();
        if (previewLayout != null) {
            previewLayout.release();
            previewLayout = null;
        }
    }

    @Override
    public void onFrameProcessed(int textureId, long timeUS) {
        pipeline.onFrameUpdate(textureId, timeUS);
    }

    @Override
    public void onFrameAvailable(SurfaceTexture texture) {
        renderer.postSurfaceTexture(texture);
    }

    /**
     * 视频录制监听器
     */
    public interface CaptureListener {

        void onRecordStart();

        /**
         * Receives the total of finished segments plus the one in progress, taken from
         * CameraPipeline.getDuration.
         */
        void onRecordProgress(long duration);

        void onCombineStart();

        void onCombineProgress(float progress);

        void onRecordComplete();

        void onRecordError(Exception e);

        void onCombineError(Exception e);

        /**
         * Duration is the combiner's reported duration divided by 1000.
         */
        void onCombineComplete(String outputPath, long Duration);

        void onPhotoSaved(String path);

        void onPhotoError(Exception e);

    }
}

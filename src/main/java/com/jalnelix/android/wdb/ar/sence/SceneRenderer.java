/*
 * Owns the GL-side parts of the scene; ArSceneManager calls it on the GL thread. updateFrame
 * pushes the camera image to the YUV background and the tracking pose and projection to both the
 * model renderer and the overlay. onDrawFrame then draws into the record buffer when it is bound,
 * or the screen buffer otherwise, and can capture the overlay afterwards. Loading, unloading and
 * touches keep the overlay's bounds and transform in step with the model renderer's current model.
 */
package com.jalnelix.android.wdb.ar.sence;

import android.content.Context;

import melrelor.kw.ModelAsset;
import melrelor.render.ModelOverlay;
import melrelor.render.ModelRenderer;
import melrelor.render.OverlayCapturer;
import melrelor.render.RecordFrameBuffer;
import melrelor.render.ScreenFrameBuffer;
import melrelor.kv.ScreenshotTaker;
import melrelor.kv.YuvRenderer;

/**
 * 实际负责整个AR场景的渲染
 */
class SceneRenderer {
    private int viewWidth;
    private ScreenshotTaker animator;
    private ModelOverlay uiOverlay = new ModelOverlay();
    private ScreenFrameBuffer screenRenderer;
    private RecordFrameBuffer tracker;
    private ModelRenderer modelRenderer;
    private OverlayCapturer cameraSource;
    private YuvRenderer backgroundRenderer;
    /**
     * Off by default; while false the overlay is never passed to the capturer.
     */
    private boolean captureEnabled = false;
    private int viewHeight;

    public SceneRenderer(Context context) {
        backgroundRenderer = new YuvRenderer();
        tracker = new RecordFrameBuffer();
        modelRenderer = new ModelRenderer();
        cameraSource = new OverlayCapturer(context);
        animator = new ScreenshotTaker();
        screenRenderer = new ScreenFrameBuffer();
    }

    public void handleTouch(TransformState state) {
        modelRenderer.handleTouch(state);
        ModelAsset asset = modelRenderer.getCurrentModel();
        // With no current model, the overlay keeps its last transform.
        if(asset != null){
            uiOverlay.setTransform(asset.getTransform());
        }
    }

    public void setCaptureEnabled(boolean captureEnabled) {
        this.captureEnabled = captureEnabled;
    }


    public void updateFrame(FrameData data) {
        backgroundRenderer.uploadFrame(data);
        // data.valid goes to setTracking, while pose and projection are passed on for invalid
        // frames too.
        modelRenderer.setTracking(data.valid);
        modelRenderer.setPose(data.trackingPose);
        modelRenderer.setProjection(data.projectionMatrix);
        uiOverlay.setPose(data.trackingPose);
        uiOverlay.setProjection(data.projectionMatrix);

    }

    public void loadModel(String path) {
        loadModel(path, false);
    }

    public void loadModel(String path, boolean keepState) {
        modelRenderer.loadModel(path, keepState);
        ModelAsset asset = modelRenderer.getCurrentModel();
        // The overlay takes the 2D center and half extent of whichever model is current after the
        // load.
        uiOverlay.setBounds(asset.getCenter2(), asset.getHalfExtent2());
        uiOverlay.setTransform(asset.getTransform());
    }

    public void setModelIndex(int index) {
        modelRenderer.setModelIndex(index);
    }

    public void takePicture(String imagePath, TakeCallback callback) {
        // The request waits for processRequests in onDrawFrame, so it is served during a later
        // frame, while that frame's target buffer is bound.
        animator.enqueue(new TakeCallback.TakeResult(imagePath, callback));
    }

    public void reset() {
        modelRenderer.clear();
        // reset clears the models and hides the overlay, while clearModels only releases the model
        // renderer.
        uiOverlay.setVisible(false);
    }

    public void setTrackListener(RecordFrameBuffer.TrackListener listener) {
        tracker.setTrackListener(listener);
    }

    public void unloadModel(String modelPath) {
        unloadModel(modelPath, false);
    }

    public void unloadModel(String modelPath, boolean keepState) {
        modelRenderer.unloadModel(modelPath, keepState);
        ModelAsset asset = modelRenderer.getCurrentModel();
        // After unloading, the overlay follows the model that is now current.
        uiOverlay.setBounds(asset.getCenter2(), asset.getHalfExtent2());
        uiOverlay.setTransform(asset.getTransform());
    }

    public void setModelVisible(boolean visible) {
        modelRenderer.setModelVisible(visible);
    }

    public void resize(int surfaceWidth, int surfaceHeight) {
        viewWidth = surfaceWidth;
        viewHeight = surfaceHeight;
        // Every part receives the same surface size.
        backgroundRenderer.setViewSize(surfaceWidth, surfaceHeight);
        tracker.setSize(surfaceWidth, surfaceHeight);
        modelRenderer.setSize(surfaceWidth, surfaceHeight);
        cameraSource.setSize(surfaceWidth, surfaceHeight);
        animator.setSize(surfaceWidth, surfaceHeight);
        screenRenderer.setSize(surfaceWidth, surfaceHeight);
    }

    public void start() {
        // ArSceneManager calls start and stop as recording begins and ends; onDrawFrame asks
        // tracker.isBound() to choose its target.
        tracker.start();
    }

    public void stop() {
        tracker.stop();
    }

    public int getWidth() {
        return viewWidth;
    }

    public int getHeight() {
        return viewHeight;
    }

    public void clearModels() {
        modelRenderer.release();
    }

    public void onSurfaceLost() {
    }

    public void releaseModel() {
        // Called when the view is hidden; it pauses the models rather than releasing them.
        modelRenderer.pause();
    }

    public void onDrawFrame() {
        // 录制时绘制到录制缓冲区,否则绘制到屏幕缓冲区
        boolean isBind = tracker.isBound();
        // isBind is read once so that bind and unbind always pair on the same buffer.
        if (isBind) {
            tracker.bind();
        } else {
            screenRenderer.bind();
        }
        backgroundRenderer.draw();
        modelRenderer.draw();
        // Screenshots are taken after the background and models are drawn and before unbind, so
        // they see this frame's full image in the bound buffer.
        animator.processRequests();
        if (isBind) {
            tracker.unbind();
        } else {
            screenRenderer.unbind();
        }
        if (captureEnabled) {
            // The overlay capture happens after the buffer is unbound, outside the drawing above.
            cameraSource.capture(uiOverlay);
        }
    }

}

/*
 * Renders a texture to a screen surface through three filter groups: an input group holding the
 * texture-matrix renderer, a filter group holding the base filter, and a flipped final group.
 * Setters store their values and queue layout work through post(). requestPreview posts a frame
 * job that first drains that queue, then sends the texture through input, optional frameProcessor
 * preProcess, filters, postProcess and the final group. recalculateLayout turns previewSize,
 * outputSize, cropRegion, rotationType and previewType into stage sizes, crop coordinates and the
 * canvas matrix. When the surface reports release, the groups, release listeners and
 * frameProcessor are released in that order.
 */
package com.jalnelix.android.lib.media.mediakit;

import android.graphics.SurfaceTexture;
import android.opengl.Matrix;
import android.view.Surface;

import com.jalnelix.android.lib.media.mediakit.gpuimage.FrameFilter;
import com.jalnelix.android.lib.media.mediakit.gpuimage.FrameSize;
import com.jalnelix.android.lib.media.mediakit.gpuimage.GpuSurfaceManager;
import com.jalnelix.android.lib.media.mediakit.gpuimage.PreviewType;
import com.jalnelix.android.lib.media.mediakit.gpuimage.RotationType;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

import melrelor.effect.BaseFilter;
import melrelor.effect.FilterGroup;
import melrelor.effect.OesStickerRenderer;
import melrelor.image.ListUtils;
import melrelor.image.MatrixUtils;
import melrelor.image.MediaLog;

public class PreviewPipeline {
    private final GpuSurfaceManager.ScreenSurface glRenderer;
    private FilterGroup inputStage;
    private BaseFilter renderStage;
    private FilterGroup filterStage;
    private FilterGroup finalStage;
    private OesStickerRenderer textureCoordStage;
    /**
     * Configuration jobs waiting for the next frame; they run only from a frame job, so changes
     * made between frames are applied together just before drawing. Copy-on-write iteration walks
     * a snapshot, so a job added during a drain waits for the following frame.
     */
    private List<Runnable> pendingTasks = new CopyOnWriteArrayList<>();
    private List<ReleaseListener> releaseListeners = new CopyOnWriteArrayList<>();
    private ExportCallback frameProcessor;
    private FrameSize previewSize = new FrameSize();
    private FrameSize outputSize = new FrameSize();
    private FrameFilter cropRegion = new FrameFilter();
    private PreviewType previewType = PreviewType.FIT_CENTER;
    private RotationType rotationType = RotationType.ROTATION_TYPE_0;
    /**
     * Written by requestPreview on the caller's thread and read by the surface error listener, so
     * errors go to the latest request's listener.
     */
    private volatile PreviewListener previewListener;

    public PreviewPipeline(GpuSurfaceManager surfaceManager, SurfaceTexture surfaceTexture) {
        this.glRenderer = surfaceManager.createScreenSurface(surfaceTexture, false);
        initPipeline();
    }

    public PreviewPipeline(GpuSurfaceManager surfaceManager, Surface surface, boolean useTexture) {
        this.glRenderer = surfaceManager.createScreenSurfaceEx(surface, false, useTexture);
        initPipeline();
    }

    public PreviewPipeline(SurfaceTexture surfaceTexture) {
        this(GpuSurfaceManager.getInstance(), surfaceTexture);
    }

    public PreviewPipeline(Surface surface) {
        this(GpuSurfaceManager.getInstance(), surface, false);
    }

    private void initPipeline() {
        glRenderer.addReleaseListener((GpuSurfaceManager.ReleaseListener<GpuSurfaceManager.ScreenSurface>) PreviewPipeline.this::onSurfaceReleased);
        glRenderer.addErrorListener(new GpuSurfaceManager.ErrorListener2() {
            @Override
            public void onError(Exception e) {
                if (previewListener != null) {
                    previewListener.onError(e);
                }
            }
        });
        textureCoordStage = new OesStickerRenderer();
        inputStage = new FilterGroup();
        inputStage.addFilter(textureCoordStage);
        renderStage = new BaseFilter();
        filterStage = new FilterGroup();
        filterStage.addFilter(renderStage);
        finalStage = new FilterGroup();
        finalStage.setFlipped(true);
    }

    /**
     * Runs from the screen surface's release callback, not from release() directly; listeners are
     * told after the groups are freed and before frameProcessor is released.
     */
    private void onSurfaceReleased(GpuSurfaceManager.ScreenSurface sr) {
        inputStage.release();
        filterStage.release();
        finalStage.release();
        for (ReleaseListener listener : releaseListeners) {
            listener.onRelease(PreviewPipeline.this);
        }
        if (frameProcessor != null) {
            frameProcessor.release();
        }
    }

    public void setFrameProcessor(ExportCallback frameProcessor) {
        this.frameProcessor = frameProcessor;
    }

    public Object getOutput() {
        return glRenderer.sendInitMessage();
    }

    public void addReleaseListener(ReleaseListener listener) {
        ListUtils.addIfAbsent(releaseListeners, listener);
    }

    public void removeReleaseListener(ReleaseListener listener) {
        ListUtils.removeItem(releaseListeners, listener);
    }

    /**
     * @param textureId 传入纹理Id
     * @param timeInNs  当前时间，单位纳秒
     * @param listener  请求预览的监听
     */
    public void requestPreview(int textureId, long timeInNs, PreviewListener listener) {
        this.previewListener = listener;
        glRenderer.post(new Runnable() {
            @Override
            public void run() {
                // Until a non-empty preview size is set, the frame is dropped without draining the
                // queue and without calling the listener, so earlier setters take effect on the
                // first frame that has a size.
                if (previewSize.isEmpty()) {
                    return;
                }
                // Drained before drawing so this frame already uses sizes, rotation and crop from
                // setters called before it.
                runPendingTasks();
                // type carries the texture id each step returns and the next consumes;
                // frameProcessor may replace it at either point, and the sizes it gets come from
                // the group it follows.
                int type = inputStage.process(textureId);
                if (frameProcessor != null) {
                    type = frameProcessor.preProcess(type, inputStage.getWidth(), inputStage.getHeight(), timeInNs);
                }
                type = filterStage.process(type);
                if (frameProcessor != null) {
                    type = frameProcessor.postProcess(type, filterStage.getWidth(), filterStage.getHeight(), timeInNs);
                }
                finalStage.process(type);
                glRenderer.seekTo(timeInNs);
                if (listener != null) {
                    listener.onPreviewSuccess();
                }
            }
        });
    }

    /**
     * Only asks the surface to release; group and listener cleanup happens later in
     * onSurfaceReleased. Clearing drops jobs no frame has run yet.
     */
    public void release() {
        glRenderer.sendReleaseMessage();
        pendingTasks.clear();
    }

    /**
     * Copied at once so the empty check in a frame job sees it, while the recompute waits for the
     * next frame; an equal size queues nothing.
     */
    public void setPreviewSize(FrameSize size) {
        if (!Objects.equals(previewSize, size)) {
            this.previewSize.copyFrom(size);
            post(new Runnable() {
                @Override
                public void run() {
                    recalculateLayout();
                }
            });
        }
    }

    public void setOutputSize(FrameSize size) {
        if (!Objects.equals(outputSize, size)) {
            outputSize.copyFrom(size);
            post(new Runnable() {
                @Override
                public void run() {
                    recalculateLayout();
                }
            });
        }
    }

    public void setTextureCoords(float[] matrix) {
        post(() -> applyTextureCoords(matrix));
    }

    private void applyTextureCoords(float[] matrix) {
        textureCoordStage.setTextureMatrix(matrix);
    }

    public void setRotation(RotationType rotation) {
        post(() -> applyRotation(rotation));
    }

    /**
     * A null rotation is ignored, and the same rotation skips the recompute.
     */
    private void applyRotation(RotationType rotation) {
        if (rotation == null) {
            return;
        }
        if (rotationType != rotation) {
            rotationType = rotation;
            recalculateLayout();
        }
    }

    public void setPreviewType(PreviewType previewType) {
        post(() -> applyPreviewType(previewType));
    }

    private void applyPreviewType(PreviewType previewType) {
        if (previewType == null) {
            return;
        }
        if (this.previewType != previewType) {
            this.previewType = previewType;
            recalculateLayout();
        }
    }

    public void setCropRegion(FrameFilter rect) {
        if (!Objects.equals(cropRegion, rect)) {
            cropRegion.copyFrom(rect);
            post(() -> onCropChanged());
        }
    }

    private void onCropChanged() {
        recalculateLayout();
    }

    /**
     * Runs only from queued jobs inside a frame. A rotation whose degrees are not a multiple of
     * 180 swaps width and height: a 1280x720 preview rotated 90 gives 720x1280, which is also the
     * filter and final size when outputSize is empty.
     */
    private void recalculateLayout() {
        this.textureCoordStage.setRotationMatrix(MatrixUtils.rotationMatrix(rotationType));

        int previewW = rotationType.getRotation() % 180 == 0 ? previewSize.getWidth() : previewSize.getHeight();
        int previewH = rotationType.getRotation() % 180 == 0 ? previewSize.getHeight() : previewSize.getWidth();
        inputStage.setSize(previewW, previewH);

        int outputW = !outputSize.isEmpty() ? outputSize.getWidth() : previewW;
        int outputH = !outputSize.isEmpty() ? outputSize.getHeight() : previewH;
        filterStage.setSize(outputW, outputH);
        finalStage.setSize(outputW, outputH);

        int canvasW = outputW;
        int canvasH = outputH;
        // Crop edges map from output pixels to -1..1 by edge*2/size-1, in the order left-top,
        // right-top, left-bottom, right-bottom. Output 720x1280 with crop 0,160,720,1120 gives x
        // -1 and 1, y -0.75 and 0.75, and a 720x960 canvas.
        if (!cropRegion.isEmpty()) {
            canvasW = cropRegion.getWidth();
            canvasH = cropRegion.getHeight();
            float[] cropCoordinates = new float[8];
            cropCoordinates[0] = cropRegion.getLeft() * 2f / outputW - 1;
            cropCoordinates[1] = cropRegion.getTop() * 2f / outputH - 1;
            cropCoordinates[2] = cropRegion.getRight() * 2f / outputW - 1;
            cropCoordinates[3] = cropRegion.getTop() * 2f / outputH - 1;
            cropCoordinates[4] = cropRegion.getLeft() * 2f / outputW - 1;
            cropCoordinates[5] = cropRegion.getBottom() * 2f / outputH - 1;
            cropCoordinates[6] = cropRegion.getRight() * 2f / outputW - 1;
            cropCoordinates[7] = cropRegion.getBottom() * 2f / outputH - 1;
            renderStage.setTextureCoords(cropCoordinates);
        } else {
            renderStage.setTextureCoords(BaseFilter.DEFAULT_TEXTURE_COORDS);
        }

        float[] canvasMatrix = MatrixUtils.newIdentityMatrix();
        // FIT_CENTER goes through orthoFill, CROP_CENTER through orthoFit, both with preview and
        // canvas sizes; any other type keeps the identity.
        switch (previewType) {
            case FIT_CENTER:
                MatrixUtils.orthoFill(canvasMatrix, previewW, previewH, canvasW, canvasH);
                break;
            case CROP_CENTER:
                MatrixUtils.orthoFit(canvasMatrix, previewW, previewH, canvasW, canvasH);
                break;
            default:
                Matrix.setIdentityM(canvasMatrix, 0);
        }
        renderStage.setMatrix(canvasMatrix);
    }

    /**
     * A job is removed only after it runs without an exception; a failing job is logged and stays
     * queued, so it runs again on every later frame.
     */
    private void runPendingTasks() {
        for (Runnable task : pendingTasks) {
            try {
                task.run();
                pendingTasks.remove(task);
            } catch (Exception e) {
                MediaLog.error(e);
            }
        }
    }

    /**
     * Null is ignored and nothing is merged, so several setter calls between frames each queue a
     * job, all run in order on the next frame.
     */
    public void post(Runnable runnable) {
        if (runnable == null) {
            return;
        }
        pendingTasks.add(runnable);
    }

    public interface ReleaseListener {
        void onRelease(PreviewPipeline surface);
    }

    public interface PreviewListener {
        void onPreviewSuccess();

        default void onError(Exception e) {
        }
    }

}

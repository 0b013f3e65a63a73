/*
 * Draws each incoming video texture to a screen surface through three filter groups: an input
 * stage that applies rotation and the texture matrix, a filter stage that scales and crops, and a
 * flipped output stage. An optional FrameProcessor can replace the texture after the input stage
 * and again after the filter stage. The setters store their values and queue tasks, and
 * processFrame runs those tasks on the render thread before drawing. Most of those tasks call
 * updateLayout, which recomputes stage sizes, crop vertices and the fit matrix. When the surface
 * is released, the stages are reset, listeners are told and the processor is released.
 */
package com.jalnelix.android.lib.media.mediakit;

import android.graphics.SurfaceTexture;
import android.opengl.Matrix;
import android.view.Surface;

import com.jalnelix.android.lib.media.mediakit.gpuimage.CropRegion;
import com.jalnelix.android.lib.media.mediakit.gpuimage.FrameSize;
import com.jalnelix.android.lib.media.mediakit.gpuimage.GpuSurfaceManager;
import com.jalnelix.android.lib.media.mediakit.gpuimage.PreviewType;
import com.jalnelix.android.lib.media.mediakit.gpuimage.RotationType;

import framework.effect.BaseFilter;
import framework.effect.FilterGroup;
import framework.effect.OesRenderer;
import framework.util2.ListUtils;
import framework.util2.Logger2;
import framework.util2.MatrixUtils;

import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 预览渲染器
 *
 * 图像处理流程：
 *
 * 纹理 → inputStage(vertexTransform) → frameProcessor → filterStage(drawFilter) → frameProcessor → outputStage → Surface
 */
public class PreviewRenderer {
    /** GPU Surface 渲染管理器*/
    private final GpuSurfaceManager.ScreenSurface renderer;

    /** 纹理矩阵与旋转变换*/
    private OesRenderer vertexTransform;
    /** 输入视频尺寸*/
    private FrameSize inputSize = new FrameSize();
    /** 覆盖层尺寸*/
    private FrameSize overlaySize = new FrameSize();

    /** 输入层*/
    private FilterGroup inputStage;
    /** 预览层*/
    private FilterGroup filterStage;
    /** 裁剪区域与缩放绘制*/
    private BaseFilter drawFilter;
    /** 结果输出层，主要输出到预览*/
    private FilterGroup outputStage;
    /**
     * Optional; when it is null, both hooks pass the texture through unchanged.
     */
    private FrameProcessor frameProcessor;

    /** 预览裁剪区域*/
    private CropRegion cropRegion = new CropRegion();
    /**
     * This and rotation are read by updateLayout and only changed inside queued tasks, so they
     * change on the render thread.
     */
    private PreviewType previewType = PreviewType.FIT_CENTER;
    private RotationType rotation = RotationType.ROTATION_TYPE_0;

    /**
     * Copy-on-write lets any thread add tasks while the render thread iterates a snapshot; a task
     * added during a run waits for the next frame.
     */
    private List<Runnable> pendingTasks = new CopyOnWriteArrayList<>();
    private List<ReleaseListener> releaseListeners = new CopyOnWriteArrayList<>();

    /** 预览回调*/
    private volatile PreviewCallback previewCallback;

    /**
     * The screen surface must exist before initPipeline, which registers listeners on it.
     */
    public PreviewRenderer(GpuSurfaceManager gpuManager, Surface surface, boolean swapRedBlue) {
        renderer = gpuManager.createScreenSurface(surface, false, swapRedBlue);
        initPipeline();
    }

    public PreviewRenderer(GpuSurfaceManager gpuManager, SurfaceTexture surfaceTexture) {
        renderer = gpuManager.createScreenSurface(surfaceTexture, false);
        initPipeline();
    }

    /**
     * Uses the shared manager instance with no red/blue swap.
     */
    public PreviewRenderer(Surface surface) {
        this(GpuSurfaceManager.getInstance(), surface, false);
    }

    public PreviewRenderer(SurfaceTexture surface) {
        this(GpuSurfaceManager.getInstance(), surface);
    }

    /**
     * 初始化处理链</br>
     *
     * inputStage（包含 vertexTransform）</br>
     * filterStage（包含 drawFilter）</br>
     * outputStage（翻转输出）</br>
     */
    private void initPipeline() {
        // Ties stage cleanup to the surface's own release, so releaseStages runs whenever the
        // surface is released.
        renderer.addReleaseListener(PreviewRenderer.this::releaseStages);
        renderer.addErrorListener(new GpuSurfaceManager.ErrorListener() {
            @Override
            public void onError(Exception e) {
                // Reads the callback most recently passed to processFrame, so an error before the
                // first frame reaches no one.
                if (previewCallback != null) {
                    previewCallback.onError(e);
                }
            }
        });
        vertexTransform = new OesRenderer();

        inputStage = new FilterGroup();
        inputStage.addFilter(vertexTransform);

        drawFilter = new BaseFilter();
        filterStage = new FilterGroup();
        filterStage.addFilter(drawFilter);

        outputStage = new FilterGroup();
        // The output group gets no filters; only its flip flag and, later, its size are set.
        outputStage.setFlipped(true);
    }

    /**
     * Resets the three groups before notifying listeners, then releases the processor last.
     */
    private void releaseStages(GpuSurfaceManager.ScreenSurface renderer) {
        inputStage.reset();
        filterStage.reset();
        outputStage.reset();
        for (ReleaseListener l : releaseListeners) {
            l.onRelease(this);
        }
        if (frameProcessor != null) {
            frameProcessor.release();

        }
    }

    /** 设置帧处理器*/
    public void setFrameProcessor(FrameProcessor processor) {
        this.frameProcessor = processor;
    }

    /** 获取渲染器输出对象*/
    public Object getOutput() {
        return renderer.sendInitMessage();
    }

    public void addReleaseListener(ReleaseListener l) {
        ListUtils.add(releaseListeners, l);
    }

    public void removeReleaseListener(ReleaseListener l) {
        ListUtils.remove(releaseListeners, l);
    }

    /** 在渲染线程处理一帧视频纹理*/
    public void processFrame(final int textureId, final long pts, PreviewCallback callback) {
        // Kept in a field so the error listener can reach it; each call replaces the previous
        // callback.
        this.previewCallback = callback;
        renderer.runOnThread(new Runnable() {
            @Override
            public void run() {
                // Until a non-empty input size is set, frames are dropped and queued tasks stay
                // pending.
                if (inputSize.isEmpty()) {
                    return;
                }
                // Queued layout changes run first so they already apply to this frame.
                runPendingTasks();
                // 输入视频
                int inputTexture = inputStage.process(textureId);
                // The processor sees the input stage's rotated size, for example 1080x1920 for a
                // 1920x1080 input at 90 degrees.
                int inputProcessor = frameProcessor != null ? frameProcessor.processInput(inputTexture,
                        inputStage.getWidth(), inputStage.getHeight(), pts) : inputTexture;
                // 预览层
                int filterTexture = filterStage.process(inputProcessor);
                // This second hook gets the filter stage output at the overlay size, or at the
                // input size if no overlay size is set.
                int midProcessor = frameProcessor != null ? frameProcessor.processOutput(filterTexture,
                        filterStage.getWidth(), filterStage.getHeight(), pts) : filterTexture;
                // 输出处理
                outputStage.process(midProcessor);
                // 提交该帧
                renderer.seekTo(pts);
                // Uses the callback argument rather than the field, and is only called after the
                // frame is submitted.
                if (callback != null) {
                    callback.onPreviewSuccess();
                }
            }
        });
    }

    /** 释放渲染资源并清空待执行任务*/
    public void release() {
        // Clearing the queue means setter changes that have not run yet are discarded.
        renderer.requestRelease();
        pendingTasks.clear();
    }

    /** 设置覆盖层大小*/
    public void setOverlaySize(FrameSize size) {
        // Unchanged sizes queue nothing; copyFrom keeps the same FrameSize object that
        // updateLayout reads.
        if (Objects.equals(overlaySize, size)) {
            return;
        }
        overlaySize.copyFrom(size);
        queueTask(new Runnable() {
            @Override
            public void run() {
                updateLayout();
            }
        });
    }

    /** 设置输入视频大小*/
    public void setInputSize(FrameSize size) {
        if (Objects.equals(inputSize, size)) {
            return;
        }
        inputSize.copyFrom(size);
        queueTask(new Runnable() {
            @Override
            public void run() {
                updateLayout();
            }
        });
    }

    /** 设置纹理矩阵，纹理矩阵会影响 vertexTransform，直接使用 queueTask 将任务加入到渲染线程*/
    public void setTextureTransform(final float[] transform) {
        // Only the array reference is captured, so changes the caller makes before the task runs
        // are what get applied.
        queueTask(() -> applyTextureTransform(transform));
    }

    private void applyTextureTransform(float[] transform) {
        vertexTransform.setTextureMatrix(transform);
    }

    /** 调整显示画面方向，rotation会影响 inputStage、filterStage 和 vertexTransform*/
    public void setRotation(RotationType rotation) {
        queueTask(() -> applyRotation(rotation));
    }

    private void applyRotation(RotationType type) {
        // Null or an unchanged value skips the layout update.
        if (type != null && rotation != type) {
            rotation = type;
            updateLayout();
        }
    }

    /** 调整显示画面类型，previewType 影响 filterStage 输出内容*/
    public void setPreviewType(final PreviewType previewType) {
        queueTask(() -> applyPreviewType(previewType));
    }

    private void applyPreviewType(PreviewType type) {
        if (type != null && previewType != type) {
            previewType = type;
            updateLayout();
        }
    }

    /** 设置裁剪区域*/
    public void setCropRegion(CropRegion region) {
        // The region is stored right away on the caller's thread, but the layout that uses it is
        // recomputed on the render thread.
        if (Objects.equals(cropRegion, region)) {
            return;
        }
        cropRegion.set(region);
        queueTask(() -> onCropChanged());
    }

    private void onCropChanged() {
        updateLayout();
    }

    /**
     * 更新布局参数</br>
     *
     * 修改对应处理流程的宽高，包括旋转、预览类型、裁剪区域</br>
     * */
    private void updateLayout() {
        // rotation
        vertexTransform.setVertexCoords(MatrixUtils.getRotationMatrix(rotation));

        // inputStage
        int w1 = rotation.getRotation() % 180 == 0 ? inputSize.getWidth() : inputSize.getHeight();
        // A rotation of 90 or 270 swaps the sides: with getRotation() at 90, a 1920x1080 input
        // gives w1=1080, h1=1920.
        int h1 = rotation.getRotation() % 180 == 0 ? inputSize.getHeight() : inputSize.getWidth();
        inputStage.setSize(w1, h1);

        // filterStage
        int w2 = overlaySize.isEmpty() ? w1 : overlaySize.getWidth();
        // With no overlay size, the filter and output stages keep the input stage size.
        int h2 = overlaySize.isEmpty() ? h1 : overlaySize.getHeight();
        filterStage.setSize(w2, h2);

        // outputStage
        outputStage.setSize(w2, h2);

        // drawFilter
        int tw = w2, th = h2;
        // The crop rectangle in pixels is mapped to coordinates from -1 to 1 by x*2/w2-1. With
        // w2=1080, left=270 gives -0.5 and right=810 gives 0.5. The four vertices are listed
        // top-left, top-right, bottom-left, bottom-right, and tw/th become the crop size.
        if (!cropRegion.isEmpty()) {
            tw = cropRegion.width();
            th = cropRegion.height();
            float[] vertexCoords = new float[]{
                    //draw Rect
                    (cropRegion.left() * 2.0f) / w2 - 1, (cropRegion.top() * 2.0f) / h2 - 1,
                    (cropRegion.right() * 2.0f) / w2 - 1, (cropRegion.top() * 2.0f) / h2 - 1,
                    (cropRegion.left() * 2.0f) / w2 - 1, (cropRegion.bottom() * 2.0f) / h2 - 1,
                    (cropRegion.right() * 2.0f) / w2 - 1, (cropRegion.bottom() * 2.0f) / h2 - 1
            };
            drawFilter.setVertices(vertexCoords);
        } else {
            drawFilter.setVertices(BaseFilter.DEFAULT_COORDS);
        }

        // previewType
        float[] m = MatrixUtils.createMatrix();
        // FIT_CENTER and CROP_CENTER build the matrix from the rotated input size (w1,h1) to the
        // target size (tw,th); any other type uses the identity.
        switch (previewType) {
            case FIT_CENTER:
                MatrixUtils.fitMatrix(m, w1, h1, tw, th);
                break;
            case CROP_CENTER:
                MatrixUtils.cropMatrix(m, w1, h1, tw, th);
                break;
            default:
                Matrix.setIdentityM(m, 0);
                break;
        }
        drawFilter.setMatrix(m);
    }

    /** 在GL线程执行内容*/
    private void runPendingTasks() {
        // Each task is removed only after it runs without an exception, so a task that throws is
        // logged and stays queued for the next frame.
        Iterator<Runnable> iterator = pendingTasks.iterator();
        while (iterator.hasNext()) {
            try {
                Runnable r = iterator.next();
                r.run();
                pendingTasks.remove(r);
            } catch (Exception e) {
                Logger2.error(e);
            }
        }
    }

    /** 将内容加入待执行队列*/
    public void queueTask(Runnable task) {
        // Null tasks are ignored.
        if (task == null) {
            return;
        }
        pendingTasks.add(task);
    }

    /**
     * Called from releaseStages after the filter groups are reset.
     */
    public interface ReleaseListener {
        void onRelease(PreviewRenderer renderer);
    }

    /**
     * Passed with each processFrame call; onError has an empty default.
     */
    public interface PreviewCallback {
        /**预览渲染成功*/
        void onPreviewSuccess();

        /** 渲染失败*/
        default void onError(Exception e) {

        }
    }

}

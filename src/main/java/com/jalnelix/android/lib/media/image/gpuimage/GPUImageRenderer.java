/*
 * Renders a bitmap through a two-stage filter chain onto a GL surface: a main filter followed by
 * an extra filter, both held in a GPUImageFilterGroup. Callers on other threads change the image
 * or the filters by queuing Runnables, and onDrawFrame drains them on the GL thread before
 * drawing, so the GL work they do happens in that thread's context. The latest bitmap is kept so
 * that onSurfaceChanged can re-init the group and reload the texture after the surface is
 * recreated. Rotation, flips and scale type feed adjustCoordinates, which rewrites the shared
 * vertex and texture-coordinate buffers that every draw reads.
 */
package com.jalnelix.android.lib.media.image.gpuimage;

import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;

import com.jalnelix.android.lib.media.base.SdkContext;
import com.jalnelix.android.lib.media.image.data.FilterContext;
import com.jalnelix.android.lib.media.image.gpuimage.filter.GPUImageFilter;
import com.jalnelix.android.lib.media.image.gpuimage.filter.GPUImageFilterGroup;
import com.jalnelix.android.lib.media.image.gpuimage.filter.core.ImageFilterEngine;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import framework.fk.GlUtil;
import framework.fk.TextureCoordinates;

public class GPUImageRenderer implements GLTextureView.Renderer {

    public static final int NO_TEXTURE = -1;
    /**
     * Quad covering the whole viewport in normalized device coordinates, as x,y pairs:
     * bottom-left, bottom-right, top-left, top-right.
     */
    public static final float CUBE[] = {-1.0f, -1.0f, 1.0f, -1.0f, -1.0f, 1.0f, 1.0f, 1.0f,};

    private GPUImageFilter filter;  // 主控滤镜

    private GPUImageFilter extraFilter;

    private GPUImageFilterGroup filterGroup;

    /**
     * onSurfaceChanged calls notifyAll on this monitor once the new size has been applied, so
     * other threads can wait on it for the surface to be ready.
     */
    public final Object lock = new Object();
    /**
     * Tasks here are drained at the start of each frame, before drawing; runOnDrawEnd holds tasks
     * drained after drawing.
     */
    private final Queue<Runnable> runOnDraw;
    private final Queue<Runnable> runOnDrawEnd;
    private Rotation rotation;
    private boolean flipHorizontal;
    private boolean flipVertical;
    private GPUImage.ScaleType scaleType = GPUImage.ScaleType.CENTER_CROP;

    private float clearRed = 0, clearGreen = 0, clearBlue = 0, clearAlpha = 0;

    private final FloatBuffer vertexBuffer;
    private final FloatBuffer textureCoordBuffer;

    private int outputWidth;
    private int outputHeight;
    private int imageWidth;
    private int imageHeight;

    /**
     * While this is NO_TEXTURE, onDrawFrame skips the filter pass and only clears the buffers.
     */
    private int textureId = NO_TEXTURE;
    private SurfaceTexture surfaceTexture = null;

    // 输入数据为图片时,需要留着以便刷新
    private Bitmap inputBitmap;

    // 使用Runnable,在线程转换时可以检测,不用再重复添加滤镜.
    private Runnable pendingFilterRunnable, pendingExtraFilterRunnable, pendingBitmapRunnable;


    public GPUImageRenderer(final GPUImageFilter filter) {
        this.filter = filter;
        extraFilter = new GPUImageFilter();
        List<GPUImageFilter> filters = new ArrayList<>();
        filters.add(this.filter);
        filters.add(extraFilter);
        // Each group this class builds holds exactly two entries in this order: the main filter,
        // then the extra filter. Both update tasks rebuild it in the same order.
        filterGroup = new GPUImageFilterGroup(filters);
        runOnDraw = new LinkedList<>();
        runOnDrawEnd = new LinkedList<>();

        // 8 floats times 4 bytes gives a 32-byte direct buffer in native byte order, the layout GL
        // reads vertex data from.
        vertexBuffer = ByteBuffer.allocateDirect(CUBE.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        vertexBuffer.put(CUBE).position(0);
        // Left empty here; the setRotation call below fills it through adjustCoordinates.
        textureCoordBuffer = ByteBuffer.allocateDirect(TextureCoordinates.NO_ROTATION.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        setRotation(Rotation.NORMAL, false, false);
    }

    public void setRotation(Rotation rotation) {
        this.rotation = rotation;
        // The buffers are recomputed right away on the calling thread, not through the draw queue.
        adjustCoordinates();
    }

    public void setRotation(final Rotation rotation,
                   final boolean flipHorizontal, final boolean flipVertical) {
        // The flips are stored first so that the one-argument overload builds texture coordinates
        // with the new values.
        this.flipHorizontal = flipHorizontal;
        this.flipVertical = flipVertical;
        setRotation(rotation);
    }

    public void setScaleType(GPUImage.ScaleType scaleType) {
        this.scaleType = scaleType;
    }

    public Rotation getRotation() {
        return this.rotation;
    }

    public boolean isFlippedHorizontally() {
        return this.flipHorizontal;
    }

    public boolean isFlippedVertically() {
        return this.flipVertical;
    }

    public GPUImageFilter getFilter() {
        return this.filter;
    }


    public GPUImageFilter getExtraFilter() {
        return this.extraFilter;
    }

    public void destroyFilters() {
        // Each filter is destroyed under its own monitor, and then one thread waiting on that
        // monitor is woken.
        synchronized (this.filter) {
            filter.destroy();
            filter.notify();
        }
        synchronized (this.extraFilter) {
            extraFilter.destroy();
            extraFilter.notify();
        }
    }


    protected void removeRunOnDraw(final Runnable runnable) {
        synchronized (runOnDraw) {
            runOnDraw.remove(runnable);
        }
    }

    protected void removeRunOnDrawEnd(final Runnable runnable) {
        synchronized(runOnDrawEnd) {
            runOnDrawEnd.remove(runnable);
        }
    }

    /**
     * The queued task runs on the GL thread at the start of the next onDrawFrame.
     */
    protected void runOnDraw(final Runnable runnable) {
        synchronized (runOnDraw) {
            runOnDraw.add(runnable);
        }
    }

    protected void runOnDrawEnd(final Runnable runnable) {
        synchronized(runOnDrawEnd) {
            runOnDrawEnd.add(runnable);
        }
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        GLES20.glClearColor(clearRed, clearGreen, clearBlue, clearAlpha);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        // A new surface may come with a fresh GL context, so the group is re-initialized and the
        // kept bitmap is uploaded again before the sizes are applied.
        updateImage();
        outputWidth = width;
        outputHeight = height;
        GLES20.glViewport(0, 0, width, height);
        GLES20.glUseProgram(filterGroup.getProgram());
        filterGroup.onOutputSizeChanged(width, height);
        int s = filterGroup.getFilters().size();
        for (int i = 0; i < s; i++) {
            // Each member filter gets the output size too, not only the group.
            filterGroup.getFilters().get(i).setOutputSize((float)outputWidth, (float)outputHeight);
        }
        // This depends on the new output size, so it has to come after outputWidth and
        // outputHeight are set.
        adjustCoordinates();
        synchronized (lock) {
            lock.notifyAll();
        }
    }

    @Override
    public boolean onDrawFrame(GL10 gl) {
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        // Queued filter and image updates are applied before the draw, so the same frame already
        // uses them.
        runAll(runOnDraw);
        if (textureId != NO_TEXTURE) {
            filterGroup.onDraw(textureId, vertexBuffer, textureCoordBuffer);
        }
        runAll(runOnDrawEnd);
        if (surfaceTexture != null) {
            surfaceTexture.updateTexImage();
        }
        return true;
    }

    @Override
    public void onSurfaceDestroyed() {
        // Only the texture id is reset. The kept inputBitmap stays, so updateImage can load it
        // again later.
        filterGroup.destroy();
        clearTextureId();
    }

    /**
     * These values are read only in onSurfaceCreated, so a change takes effect when the next
     * surface is created.
     */
    public void setBackgroundColor(float red, float green, float blue, float alpha) {
        clearRed = red;
        clearGreen = green;
        clearBlue = blue;
        clearAlpha = alpha;
    }

    /**
     * Only the field is swapped. The current filterGroup keeps drawing with the old filter until
     * updateFilter or updateExtraFilter rebuilds it.
     */
    public void setFilter(final GPUImageFilter filter) {
        this.filter = filter;
    }

    public void updateFilter(final GPUImageFilter filter) {
        // Only the latest request is kept. updateExtraFilter uses its own field, so a call to
        // either leaves a still-queued call of the other in place.
        if (pendingFilterRunnable != null) {
            removeRunOnDraw(pendingFilterRunnable);
            pendingFilterRunnable = null;
        }
        // Runs on the GL thread. It destroys the old group and main filter, resolves the new main
        // filter, keeps the current extra filter (creating a plain one if it is null), then
        // builds, inits and sizes a new group.
        pendingFilterRunnable = new Runnable() {
            @Override
            public void run() {
                if (filterGroup != null) {
                    filterGroup.destroy();
                }
                List<GPUImageFilter> filters = new ArrayList<>();
                if (GPUImageRenderer.this.filter != null) {  // 清除上一次使用的filter
                    GPUImageRenderer.this.filter.destroy();
                    GPUImageRenderer.this.filter = null;
                }
                // A FilterContext argument is destroyed, and the main filter is then set from the
                // id check below rather than from the argument itself.
                if (filter instanceof FilterContext) {    // 特效滤镜
                    ((FilterContext) filter).destroy();
                    if (((FilterContext) filter).getEffectId() == 1000000000L) {  // 该特效ID使用空滤镜
                        GPUImageRenderer.this.filter = new GPUImageFilter();
                    } else {
                        GPUImageRenderer.this.filter = ImageFilterEngine.getInstance().createFilterFromContext(SdkContext.getContext(), (FilterContext) filter);
                    }
                } else {
                    GPUImageRenderer.this.filter = filter;
                }
                filters.add(GPUImageRenderer.this.filter);
                if (GPUImageRenderer.this.extraFilter == null) {
                    GPUImageRenderer.this.extraFilter = new GPUImageFilter();
                }
                filters.add(GPUImageRenderer.this.extraFilter);
                GPUImageRenderer.this.filterGroup = new GPUImageFilterGroup(filters);
                GPUImageRenderer.this.filterGroup.init();
                // Same order as onSurfaceChanged: bind the group's program, then pass the output
                // size to the group and to each member.
                GLES20.glUseProgram(GPUImageRenderer.this.filterGroup.getProgram());
                GPUImageRenderer.this.filterGroup.onOutputSizeChanged(outputWidth, outputHeight);
                int s = GPUImageRenderer.this.filterGroup.getFilters().size();
                for (int i = 0; i < s; i++) {
                    GPUImageRenderer.this.filterGroup.getFilters().get(i).setOutputSize((float)GPUImageRenderer.this.outputWidth, (float) GPUImageRenderer.this.outputHeight);
                }
            }
        };
        runOnDraw(pendingFilterRunnable);

    }

    public void setExtraFilter(final GPUImageFilter extraFilter) {
        this.extraFilter = extraFilter;
    }

    public void updateExtraFilter(final GPUImageFilter filter) {
        // Same rule as updateFilter: a newer request replaces the still-queued task, which is kept
        // in its own field.
        if (pendingExtraFilterRunnable != null) {
            removeRunOnDraw(pendingExtraFilterRunnable);
            pendingExtraFilterRunnable = null;
        }
        // Mirrors updateFilter with the roles swapped: it keeps the main filter (creating a plain
        // one if it is null) and replaces the extra filter.
        pendingExtraFilterRunnable = new Runnable() {
            @Override
            public void run() {
                if (filterGroup != null) {
                    filterGroup.destroy();
                }
                List<GPUImageFilter> filters = new ArrayList<>();
                if (GPUImageRenderer.this.filter == null) {
                    GPUImageRenderer.this.filter = new GPUImageFilter();
                }
                filters.add(GPUImageRenderer.this.filter);
                if (GPUImageRenderer.this.extraFilter != null) {    // 清除上一次添加的滤镜特效
                    GPUImageRenderer.this.extraFilter.destroy();
                    GPUImageRenderer.this.extraFilter = null;
                }
                // 添加新的滤镜
                if (filter instanceof FilterContext) {
                    ((FilterContext) filter).destroy();
                    if (((FilterContext) filter).getEffectId() == 1000000000L) {
                        GPUImageRenderer.this.extraFilter =  new GPUImageFilter();
                    }else {
                        GPUImageRenderer.this.extraFilter = ImageFilterEngine.getInstance().createFilterFromContext(SdkContext.getContext(), (FilterContext) filter);
                    }
                } else {
                    GPUImageRenderer.this.extraFilter = filter;
                }
                filters.add(GPUImageRenderer.this.extraFilter);
                GPUImageRenderer.this.filterGroup = new GPUImageFilterGroup(filters);
                GPUImageRenderer.this.filterGroup.init();
                GLES20.glUseProgram(GPUImageRenderer.this.filterGroup.getProgram());
                GPUImageRenderer.this.filterGroup.onOutputSizeChanged(outputWidth, outputHeight);
                int s = GPUImageRenderer.this.filterGroup.getFilters().size();
                for (int i = 0; i < s; i++) {
                    GPUImageRenderer.this.filterGroup.getFilters().get(i).setOutputSize((float) GPUImageRenderer.this.outputWidth, (float) GPUImageRenderer.this.outputHeight);
                }
            }
        };
        runOnDraw(pendingExtraFilterRunnable);
    }

    public void setImageBitmap(final Bitmap bitmap) {
        // An earlier queued upload is dropped, so only the newest bitmap is loaded.
        if (pendingBitmapRunnable != null) {
            removeRunOnDraw(pendingBitmapRunnable);
            pendingBitmapRunnable = null;
        }
        // Stored at once, not inside the task, so a surface change before the task runs still
        // uploads this bitmap.
        inputBitmap = bitmap;
        pendingBitmapRunnable = new Runnable() {
            @Override
            public void run() {
                updateTexture(bitmap);
                // For null, updateTexture resets the texture to NO_TEXTURE and the group is not
                // resized.
                if (bitmap != null) {
                    filterGroup.setOutputSize((float) GPUImageRenderer.this.outputWidth, (float) GPUImageRenderer.this.outputHeight);
                }
            }
        };
        runOnDraw(pendingBitmapRunnable);
    }

    protected void updateImage() {
        filterGroup.init();
        updateTexture(inputBitmap);
    }

    protected void updateTexture(final Bitmap bitmap) {
        // For null, the texture id and image size are cleared without recomputing coordinates.
        // Otherwise the texture is loaded, the returned id is kept, and the coordinates are
        // refitted to the new image size.
        if (bitmap == null) {
            textureId = NO_TEXTURE;
            imageWidth = 0;
            imageHeight = 0;
        }else {
            textureId = GlUtil.loadTexture(bitmap, textureId, false);
            imageWidth = bitmap.getWidth();
            imageHeight = bitmap.getHeight();
            adjustCoordinates();
        }
    }

    /**
     * 如果需要留图像，不调用此方法
     * 如果要放弃当前图像.需要调用此方法，以便后续刷出下一帧图像
     */
    protected void clearTextureId() {
        textureId = NO_TEXTURE;
    }

    protected int getOutputWidth() {
        return outputWidth;
    }

    protected int getOutputHeight() {
        return outputHeight;
    }

    //调用其动作，直到队列为空
    private void runAll(Queue<Runnable> queue) {
        // The queue lock is held for the whole drain, so other threads calling runOnDraw wait
        // until it ends. A task that queues onto the same queue from this thread runs in the same
        // drain, because the lock is reentrant.
        synchronized (queue) {
            while (!queue.isEmpty()) {
                queue.poll().run();
            }
        }
    }

    /**
     * Fits the image into the output. CENTER_CROP keeps the full quad and trims the texture
     * coordinates; any other scale type keeps the full texture coordinates and shrinks the quad.
     */
    private void adjustCoordinates() {
        float width = outputWidth;
        float height = outputHeight;
        // A 90 or 270 degree turn puts the image's width along the output's height, so the output
        // sides are swapped.
        if (rotation == Rotation.ROTATION_270 || rotation == Rotation.ROTATION_90) {
            width = outputHeight;
            height = outputWidth;
        }
        // The larger ratio scales the image to cover the output fully. Example: for output
        // 1080x1920 and image 1000x1000 with NORMAL rotation, scale is max(1.08, 1.92) = 1.92, so
        // the image becomes 1920x1920.
        float scale = Math.max(width / imageWidth, height / imageHeight);
        int scaledWidth = Math.round(imageWidth * scale);
        int scaledHeight = Math.round(imageHeight * scale);

        // 计算边框的值
        float scaleWidth = scaledWidth / width;
        // Continuing the example: scaleWidth = 1920/1080 ≈ 1.778 and scaleHeight = 1920/1920 = 1.
        float scaleHeight = scaledHeight / height;
        float[] vertex = CUBE;
        float[] texture = TextureCoordinates.forRotation(rotation, flipHorizontal, flipVertical);
        if (scaleType == GPUImage.ScaleType.CENTER_CROP){
            // Continuing the example: distHorizontal = (1 - 0.5625)/2 = 0.21875 and distVertical =
            // 0, so the x coordinates become 0.21875 and 0.78125, which cuts off the sides.
            float distHorizontal = (1 - 1 / scaleWidth) / 2;
            float distVertical = (1 - 1 / scaleHeight) / 2;
            texture = new float[]{
                    flipAxis(texture[0], distHorizontal), flipAxis(texture[1], distVertical),
                    flipAxis(texture[2], distHorizontal), flipAxis(texture[3], distVertical),
                    flipAxis(texture[4], distHorizontal), flipAxis(texture[5], distVertical),
                    flipAxis(texture[6], distHorizontal), flipAxis(texture[7], distVertical),
            };
        }else {        // 最佳比例显示
            // Continuing the example: x stays at ±1/1 and y becomes ±1/1.778 = ±0.5625. The result
            // is a square 1080 pixels tall, centered in the 1920-pixel height.
            vertex =  new float[]{
                  CUBE[0]/scaleHeight, CUBE[1]/scaleWidth,
                    CUBE[2]/scaleHeight, CUBE[3]/scaleWidth,
                    CUBE[4]/scaleHeight, CUBE[5]/scaleWidth,
                    CUBE[6]/scaleHeight, CUBE[7]/scaleWidth,
            };
        }
        // clear resets position and limit before the put, and position(0) then rewinds the buffer
        // for the reader.
        vertexBuffer.clear();
        vertexBuffer.put(vertex).position(0);
        textureCoordBuffer.clear();
        textureCoordBuffer.put(texture).position(0);
    }

    /**
     * Texture coordinates are expected to be 0 or 1: a 0 moves inward to dv, and anything else
     * becomes 1 - dv.
     */
    private float flipAxis(float t, float dv) {
        if (t == 0) return dv;
        else return 1 - dv;
    }

    @Override
    protected void finalize() throws Throwable {
        // Drops the reference to the kept bitmap before the superclass finalizer runs.
        inputBitmap = null;
        super.finalize();
    }
}

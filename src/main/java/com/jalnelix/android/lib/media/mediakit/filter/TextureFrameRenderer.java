/*
 * Bridges view drawing and GL. drawChild paints a view into a Surface backed by a SurfaceTexture
 * and counts each posted canvas as a pending frame. drawFrame, on the GL thread, waits for those
 * frames to arrive, latches them into the external texture, binds the default framebuffer and runs
 * the filter chain, with the external filter first and the user's FilterGroup after it. The class
 * also owns a pool of framebuffer and texture pairs that filters borrow through obtainBuffer and
 * hand back through recycleBuffer.
 */
package com.jalnelix.android.lib.media.mediakit.filter;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.os.Build;
import android.view.Surface;
import android.view.View;

import java.util.LinkedList;
import java.util.Queue;

public class TextureFrameRenderer {

    /**
     * Written by setSize from the layout and read by drawFrame on the GL thread.
     */
    private volatile int width;
    private volatile int height;

    /**
     * Created with texture name 0; attachGlContext later attaches it to a real external texture in
     * the GL context.
     */
    private final SurfaceTexture surfaceTexture = new SurfaceTexture(0);
    private final Surface surface = new Surface(surfaceTexture);
    private final Paint paint = new Paint();
    private final FilterGroup renderGroup = new FilterGroup();
    private final FilterGroup userFilters = new FilterGroup();
    private final ExternalTextureFilter externalFilter = new ExternalTextureFilter();
    /**
     * A FIFO pool of idle buffers; trimBufferCache deletes from the head, which holds the oldest,
     * once the pool exceeds bufferCacheSize.
     */
    private final Queue<Frame> bufferCache = new LinkedList<>();
    private final Frame outputBuffer = new Frame(this);
    private final Frame inputBuffer = new Frame(this);
    private volatile int bufferCacheSize = 10;
    private float[] transformMatrix = new float[16];
    private DrawFrameProvider drawFrameProvider;
    private Object frameLock = new Object();
    /**
     * receivedFrames counts frame-available callbacks and pendingFrames counts canvases posted by
     * drawChild. Both are guarded by frameLock and are reset together after the texture is
     * updated.
     */
    private int receivedFrames;
    private int pendingFrames;
    private final SurfaceTexture.OnFrameAvailableListener frameListener = new SurfaceTexture.OnFrameAvailableListener() {
        @Override
        public void onFrameAvailable(SurfaceTexture surfaceTexture) {
            if (drawFrameProvider == null) {
                throw new IllegalArgumentException("must set drawFrameProvider");
            }
            synchronized (frameLock) {
                receivedFrames++;
                frameLock.notifyAll();
            }
        }
    };

    public TextureFrameRenderer() {
        surfaceTexture.setOnFrameAvailableListener(frameListener);
        renderGroup.addFilter(externalFilter);
        renderGroup.addFilter(userFilters);
        // The input texture receives surface frames, so it is sampled as an external OES texture
        // rather than a 2D one.
        inputBuffer.textureTarget = GLES11Ext.GL_TEXTURE_EXTERNAL_OES;
        // CLEAR mode makes drawRect wipe the surface canvas to transparent before each child draw,
        // so no pixels from the previous capture remain.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    public void attachGlContext() {
        // A previous external texture is deleted before a new one is created.
        if (inputBuffer.textureId > 0) {
            FboUtils.deleteTexture(inputBuffer.textureId);
        }
        inputBuffer.textureId = FboUtils.createOesTexture();
        // attachToGLContext requires a detached SurfaceTexture, so it is detached first.
        surfaceTexture.detachFromGLContext();
        surfaceTexture.attachToGLContext(inputBuffer.textureId);
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
        // Also resizes the SurfaceTexture's buffers, so the canvas that drawChild locks matches
        // the layout.
        surfaceTexture.setDefaultBufferSize(width, height);
    }

    public void setDrawFrameProvider(DrawFrameProvider drawFrameProvider) {
        this.drawFrameProvider = drawFrameProvider;
    }

    public void setBufferCacheSize(int cacheSize) {
        this.bufferCacheSize = cacheSize;
    }

    public void drawFrame() {
        synchronized (frameLock) {
            long now = System.currentTimeMillis();
            // Waits in 5 ms slices, up to 500 ms in total, until every posted canvas has been
            // reported available; with nothing pending there is no wait.
            while (pendingFrames > 0 &&
                    receivedFrames < pendingFrames &&
                    System.currentTimeMillis() - now < 500
            ) {
                try {
                    frameLock.wait(5);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    break;
                }
            }
            // If no frame arrived within the wait, the counters are kept and the next drawFrame
            // waits for them again. Example: pendingFrames 3 and receivedFrames 3 give three
            // updateTexImage calls, and both counters return to 0.
            if (receivedFrames > 0) {
                //对每个已提交的帧调用updateTexImage，纹理最终为最新的一帧
                while (pendingFrames-- > 0) {
                    try {
                        surfaceTexture.updateTexImage();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                receivedFrames = 0;
                pendingFrames = 0;
            }
        }
        outputBuffer.width = width;
        outputBuffer.height = height;
        inputBuffer.width = width;
        inputBuffer.height = height;
        // The SurfaceTexture's transform for the latest latched frame is passed on to the external
        // filter.
        surfaceTexture.getTransformMatrix(transformMatrix);
        externalFilter.setTextureMatrix(transformMatrix);
        //先反绑FBO
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        //再设置GL参数
        GLES20.glViewport(0, 0, width, height);
        GLES20.glClearColor(0, 0, 0, 0);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        renderGroup.process(inputBuffer, outputBuffer);
    }

    public boolean drawChild(Canvas canvas, View child, long drawingTime) {
        if (drawFrameProvider == null) {
            throw new IllegalArgumentException("must set drawFrameProvider");
        }
        Canvas surfaceCanvas;
        // Uses a hardware canvas from API 23 on; older devices fall back to a software canvas.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            surfaceCanvas = surface.lockHardwareCanvas();
        } else {
            surfaceCanvas = surface.lockCanvas(null);
        }
        surfaceCanvas.drawRect(0, 0, surfaceCanvas.getWidth(), surfaceCanvas.getHeight(), paint);
        synchronized (frameLock) {
            // Counted before the canvas is posted, so drawFrame knows to wait for the frame this
            // canvas produces.
            pendingFrames++;
        }
        // Asks for a GL render before the child is drawn; drawFrame then waits on frameLock until
        // this canvas's frame arrives.
        drawFrameProvider.onPreDraw();
        boolean res = drawFrameProvider.drawChild(surfaceCanvas, child, drawingTime);
        surface.unlockCanvasAndPost(surfaceCanvas);
        return res;
    }

    /**
     * Takes the oldest idle buffer when one exists, reallocating its texture if the size differs
     * and clearing it to transparent. Otherwise it creates a new framebuffer with a texture of the
     * requested size attached. It issues GL calls, so a GL context must be current on the calling
     * thread.
     */
    public Frame obtainBuffer(int width, int height) {
        Frame buffer = bufferCache.poll();
        trimBufferCache();
        if (buffer == null) {
            int fbo = FboUtils.createFramebuffer();
            int texture = FboUtils.createTexture();
            FboUtils.allocateTexture(texture, width, height);
            FboUtils.attachTexture(fbo, texture);
            buffer = new Frame(this);
            buffer.framebufferId = fbo;
            buffer.textureId = texture;
            buffer.width = width;
            buffer.height = height;
        } else {
            if (buffer.getWidth() != width || buffer.getHeight() != height) {
                FboUtils.allocateTexture(buffer.getTextureId(), width, height);
                buffer.width = width;
                buffer.height = height;
            }
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, buffer.framebufferId);
            GLES20.glClearColor(0, 0, 0, 0);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        }
        return buffer;
    }

    /**
     * Uploads a bitmap into a pooled buffer's texture after flipping it vertically about its
     * centre, so its top row sits at the top in GL's bottom-up texture coordinates. The flipped
     * copy is recycled, and the passed bitmap is left unchanged. The returned buffer comes from
     * the pool and can be handed back with recycleBuffer.
     */
    public Frame loadBitmap(Bitmap bitmap) {
        Matrix matrix = new Matrix();
        matrix.postScale(1, -1, bitmap.getWidth() / 2f, bitmap.getHeight() / 2f);
        Bitmap input = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        Frame output = obtainBuffer(bitmap.getWidth(), bitmap.getHeight());
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, output.getTextureId());
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, input, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        input.recycle();
        return output;
    }

    /**
     * Null is ignored. A buffer beyond the cache limit pushes out the oldest one, whose
     * framebuffer and texture are deleted; with a limit of 10, the eleventh recycled buffer
     * deletes the first.
     */
    public void recycleBuffer(Frame outputBuffer) {
        if (outputBuffer == null) {
            return;
        }
        bufferCache.offer(outputBuffer);
        trimBufferCache();
    }

    private void trimBufferCache() {
        while (bufferCache.size() > bufferCacheSize) {
            Frame buffer = bufferCache.poll();
            FboUtils.deleteFramebuffer(buffer.framebufferId);
            FboUtils.deleteTexture(buffer.textureId);
        }
    }

    public void addFilterAt(int index, AbstractFilter filter) {
        userFilters.addFilterAt(index, filter);
    }

    public int indexOfFilter(AbstractFilter filter) {
        return userFilters.indexOfFilter(filter);
    }

    public void addFilter(AbstractFilter filter) {
        userFilters.addFilter(filter);
    }

    public void removeFilter(AbstractFilter filter) {
        userFilters.removeFilter(filter);
    }

    public boolean containsFilter(AbstractFilter filter) {
        return userFilters.containsFilter(filter);
    }

    public int getFilterCount() {
        return userFilters.getFilterCount();
    }

    public boolean isFilterEmpty() {
        return userFilters.isEmpty();
    }

    public int getOutputWidth() {
        return outputBuffer.getWidth();
    }

    public int getOutputHeight() {
        return outputBuffer.getHeight();
    }

    /**
     * Supplied by the host view: onPreDraw runs before each capture, and drawChild paints the
     * child into the given surface canvas.
     */
    public interface DrawFrameProvider {
        void onPreDraw();

        boolean drawChild(Canvas canvas, View child, long drawingTime);
    }
}

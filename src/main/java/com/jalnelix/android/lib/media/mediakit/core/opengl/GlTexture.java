/*
 * Wraps a 2D or external OES GL texture and draws into it, copies, clears, uploads bitmaps and
 * reads pixels back through one shared offscreen framebuffer. Per-context state lives in the
 * EglCore instance under string keys: the shared framebuffer id, the framebuffer and texture
 * currently attached, a lazily made BitmapRenderHelper, per-target queues of recycled textures and
 * creation counters. Each operation that attaches a texture first saves the recorded framebuffer
 * and texture and restores them afterwards, so nested calls such as uploadBitmap, drawFrom and
 * clear leave the previous binding in place. obtainTexture2D and obtainTextureOes reuse recycled
 * textures before creating new ones.
 */
package com.jalnelix.android.lib.media.mediakit.core.opengl;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;

import melrelor.image.MediaLog;

/**
 * GlTexture wrapper
 */
public class GlTexture extends EglSurfaceBase {
    /**
     * 用于复用的2D纹理的缓存键
     */
    private static final String TEXTURE_2D_CACHE_KEY = "texture_2d_cache";
    /**
     * 用于复用的OES纹理的缓存键
     */
    private static final String TEXTURE_OES_CACHE_KEY = "texture_oes_cache";
    /**
     * 用于渲染纹理的frame buffer
     */
    private static final String RENDER_FRAME_BUFFER_KEY = "render_frame_butter";
    /**
     * 当前使用的frame buffer
     */
    private static final String CURRENT_FRAME_BUFFER_KEY = "current_frame_butter";
    /**
     * 当前操作的纹理
     */
    private static final String CURRENT_ATTACH_TEXTURE_KEY = "current_attach_texture";

    /**
     * 渲染Bitmap
     */
    private static final String BITMAP_RENDER_KEY = "bitmap_render";

    /**
     * 记录纹理数量
     */
    private static final String TEXTURE_2D_COUNT_KEY = "texture_2d_count";
    /**
     * Key for the count of OES textures created by obtainTextureOes.
     */
    private static final String TEXTURE_OES_COUNT_KEY = "texture_oes_count";

    /**
     * GL_TEXTURE_2D or GL_TEXTURE_EXTERNAL_OES, fixed at construction and used for every bind.
     */
    private final int target;
    private int width;
    private int height;

    private int[] textureIds = new int[1];

    /**
     * width / height, recomputed by both setters. With height 0 the float division yields Infinity
     * or NaN rather than throwing.
     */
    private float aspectRatio = 1;

    /**
     * TEXTURE_2D or TEXTURE_EXTERNAL_OES
     */
    GlTexture(int target) {
        this.target = target;
        // Captures the EglCore instance current at construction, and recycle uses that instance's
        // queues.
        cache = EglCore.getInstance();
    }

    public void setHeight(int height) {
        this.height = height;
        this.aspectRatio = width * 1.0f / height;
    }

    public void setWidth(int width) {
        this.width = width;
        this.aspectRatio = width * 1.0f / height;
    }

    public int getTarget() {
        return target;
    }

    public float getAspectRatio() {
        return aspectRatio;
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    /**
     * Zero until create generates an id.
     */
    public int getTextureId() {
        return textureIds[0];
    }

    @Override
    protected void create() {
        GLES20.glGenTextures(1, textureIds, 0);
        EglCore.checkGlError();
        // 0 is never a generated texture name, so it means generation failed.
        if (textureIds[0] <= 0) {
            throw new IllegalStateException("textureId create fail");
        }

        GLES20.glBindTexture(target, textureIds[0]);
        EglCore.checkGlError();
        // Linear filtering without mipmaps and clamped edges, which external OES textures require
        // and which keeps 2D textures of any size complete in ES 2.0.
        GLES20.glTexParameterf(target, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        EglCore.checkGlError();
        GLES20.glTexParameterf(target, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        EglCore.checkGlError();
        GLES20.glTexParameterf(target, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        EglCore.checkGlError();
        GLES20.glTexParameterf(target, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        EglCore.checkGlError();
        GLES20.glBindTexture(target, 0);
        EglCore.checkGlError();

        // Only 2D textures get storage here. The 1x1 allocation makes the texture complete before
        // its first real size is set.
        if (target == GLES20.GL_TEXTURE_2D) {
            allocate(1, 1);
        }
    }

    /**
     * 分配纹理
     *
     * @param w
     * @param h
     */
    public void allocate(int w, int h) {
        // The same size returns before any GL call. A new size reallocates the texture and leaves
        // its contents undefined.
        if (w == width && h == height) {
            return;
        }
        ensureContext();
        checkNotRecycled();

        GLES20.glBindTexture(target, getTextureId());
        EglCore.checkGlError();
        // RGBA with unsigned bytes, 4 bytes per pixel, which is the layout readBitmap relies on.
        GLES20.glTexImage2D(target, 0, GLES20.GL_RGBA, w, h, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
        EglCore.checkGlError();
        GLES20.glBindTexture(target, 0);
        EglCore.checkGlError();
        setWidth(w);
        setHeight(h);
    }

    /**
     * 从 {@link GlRenderNode} 绘制此texture
     *
     * @param renderNode 渲染节点
     */
    public void drawFrom(GlRenderNode renderNode) {
        if (renderNode == null) {
            return;
        }
        ensureContext();
        checkNotRecycled();
        // The texture takes the node's default size, then clear makes it transparent so that areas
        // the node leaves untouched stay empty.
        this.allocate(renderNode.getWidth(), renderNode.getHeight());
        this.clear(Color.TRANSPARENT);

        // Saved before attaching so that the caller's framebuffer binding is restored after
        // render.
        int previousFrameBuffer = getCurrentFrameBuffer();
        int previousTexture = getCurrentAttachedTexture();

        attachToFramebuffer(getRenderFrameBuffer(), getTextureId());
        renderNode.render();
        attachToFramebuffer(previousFrameBuffer, previousTexture);
        // glFlush submits the queued commands without waiting for them to finish.
        GLES20.glFlush();
    }

    /**
     * 从另外一个 texture 拷贝
     *
     * @param texture
     */
    public void copyFrom(GlTexture texture) {
        ensureContext();
        checkNotRecycled();

        this.clear(Color.TRANSPARENT);

        int previousFrameBuffer = getCurrentFrameBuffer();
        int previousTexture = getCurrentAttachedTexture();

        // The source becomes the framebuffer's colour attachment, so glCopyTexSubImage2D reads its
        // pixels.
        attachToFramebuffer(getRenderFrameBuffer(), texture.getTextureId());

        // Resized to the source so the copy covers it fully. For example, a 640x480 source copies
        // the rectangle from (0,0) to (640,480).
        this.allocate(texture.getWidth(), texture.getHeight()); // 调整大小

        // The copy writes through the GL_TEXTURE_2D target, so the destination must be a 2D
        // texture.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, getTextureId());
        EglCore.checkGlError();
        GLES20.glCopyTexSubImage2D(GLES20.GL_TEXTURE_2D, 0, 0, 0, 0, 0, getWidth(), getHeight());
        EglCore.checkGlError();
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);

        attachToFramebuffer(previousFrameBuffer, previousTexture);
        GLES20.glFlush();
    }

    /**
     * 清空当前Texture
     *
     * @param color
     */
    public void clear(int color) {
        ensureContext();
        checkNotRecycled();

        int previousFrameBuffer = getCurrentFrameBuffer();
        int previousTexture = getCurrentAttachedTexture();

        attachToFramebuffer(getRenderFrameBuffer(), getTextureId());
        this.allocate(getWidth(), getHeight()); // 调整大小

        // Colour channels of 0..255 become the 0..1 floats glClearColor takes. For example,
        // 0x80FF0000 gives r 1.0, g 0, b 0 and a 128/255 ≈ 0.502.
        int r = Color.red(color);
        int g = Color.green(color);
        int b = Color.blue(color);
        int a = Color.alpha(color);

        GLES20.glClearColor(r / 255f, g / 255f, b / 255f, a / 255f);
        EglCore.checkGlError();
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        EglCore.checkGlError();

        attachToFramebuffer(previousFrameBuffer, previousTexture);

        GLES20.glFlush();
    }

    /**
     * 上传bitmap到当前纹理并调整为 bitmap 大小
     *
     * @param bitmap
     */
    public void uploadBitmap(Bitmap bitmap) {
        // Uploads with rotation 0.
        uploadBitmap(bitmap, 0);
    }

    /**
     * 上传bitmap到当前纹理并调整为 bitmap 大小
     *
     * @param bitmap
     */
    public void uploadBitmap(Bitmap bitmap, int rotation) {
        ensureContext();
        checkNotRecycled();
        // The bitmap is drawn through the shared helper, so drawFrom resizes this texture to the
        // helper's reported size.
        BitmapRenderHelper bitmapRender = getBitmapRender();
        bitmapRender.setBitmap(bitmap, rotation);
        drawFrom(bitmapRender);
    }

    /**
     * 读取当前 texture 到bitmap
     */
    public Bitmap readBitmap() {
        // Returns null without reading when no context can be made current.
        if (!ensureContext()) {
            return null;
        }

        checkNotRecycled();

        int previousFrameBuffer = getCurrentFrameBuffer();
        int previousTexture = getCurrentAttachedTexture();

        attachToFramebuffer(getRenderFrameBuffer(), getTextureId());

        this.allocate(getWidth(), getHeight()); // 调整大小

        int width = getWidth();
        int height = getHeight();

        // 4 bytes per RGBA pixel, so a 1920x1080 texture needs 8,294,400 bytes.
        ByteBuffer buffer = ByteBuffer.allocateDirect(width * height * 4);
        buffer.order(ByteOrder.nativeOrder());

        // glReadPixels returns rows from y = 0 upward, so the first bitmap row holds texture row
        // 0.
        GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buffer);
        // Rewind so that copyPixelsFromBuffer starts at the first byte.
        buffer.rewind();

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // ARGB_8888 bitmaps store each pixel as R, G, B, A bytes in memory, which matches the
        // GL_RGBA read.
        bitmap.copyPixelsFromBuffer(buffer);
        attachToFramebuffer(previousFrameBuffer, previousTexture);
        return bitmap;
    }

    /**
     * Records the pair in EglCore before binding so the save-and-restore in other methods sees it.
     * A zero framebuffer binds the default one, and a zero texture leaves the framebuffer's
     * attachment unchanged.
     */
    private void attachToFramebuffer(int frameBuffer, int texture) {
        EglCore env = EglCore.getInstance();
        env.put(CURRENT_FRAME_BUFFER_KEY, frameBuffer);
        env.put(CURRENT_ATTACH_TEXTURE_KEY, texture);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffer);
        EglCore.checkGlError();
        if (frameBuffer > 0 && texture > 0) {
            // The attachment always uses GL_TEXTURE_2D, so only 2D textures can be rendered into
            // or read this way.
            GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, texture, 0);
            EglCore.checkGlError();
        }
    }

    private int getCurrentAttachedTexture() {
        EglCore blockEnv = EglCore.getInstance();
        // A missing entry counts as 0.
        return blockEnv.get(CURRENT_ATTACH_TEXTURE_KEY) == null ? 0 : (int) blockEnv.get(CURRENT_ATTACH_TEXTURE_KEY);
    }

    private int getCurrentFrameBuffer() {
        EglCore blockEnv = EglCore.getInstance();
        return blockEnv.get(CURRENT_FRAME_BUFFER_KEY) == null ? 0 : (int) blockEnv.get(CURRENT_FRAME_BUFFER_KEY);
    }


    /**
     * One helper per EglCore instance, prepared once and reused by every uploadBitmap.
     */
    private BitmapRenderHelper getBitmapRender() {
        EglCore blockEnv = EglCore.getInstance();
        BitmapRenderHelper bitmapRenderHelper = (BitmapRenderHelper) blockEnv.get(BITMAP_RENDER_KEY);
        if (bitmapRenderHelper == null) {
            bitmapRenderHelper = new BitmapRenderHelper();
            bitmapRenderHelper.prepareSurface();
            blockEnv.put(BITMAP_RENDER_KEY, bitmapRenderHelper);
        }

        return bitmapRenderHelper;
    }

    /**
     * Created lazily and stored in EglCore, so all textures using the same instance share one
     * framebuffer.
     */
    private int getRenderFrameBuffer() {
        EglCore blockEnv = EglCore.getInstance();
        int frameBufferId = blockEnv.get(RENDER_FRAME_BUFFER_KEY) == null ? 0 : (int) blockEnv.get(RENDER_FRAME_BUFFER_KEY);
        if (frameBufferId <= 0) {
            int[] frameBufferArray = new int[1];
            GLES20.glGenFramebuffers(1, frameBufferArray, 0);
            EglCore.checkGlError();
            frameBufferId = frameBufferArray[0];
            blockEnv.put(RENDER_FRAME_BUFFER_KEY, frameBufferId);
        }
        return frameBufferId;
    }

    /**
     * 同时删除用于渲染纹理的frame buffer
     */
    @Override
    public void attachContext(EglCore eglCore) {
        // getRenderFrameBuffer generates a framebuffer if none is stored, so this deletes the
        // stored or freshly generated one and records 0. The next operation that needs a
        // framebuffer generates a new id.
        super.attachContext(eglCore);
        int frameBuffer = getRenderFrameBuffer();
        if (frameBuffer > 0) {
            GLES20.glDeleteFramebuffers(1, new int[]{frameBuffer}, 0);
            EglCore.getInstance().put(RENDER_FRAME_BUFFER_KEY, 0);
        }
    }

    /**
     * 如果需要重用texture，则可以标记为可回收并调用
     * {@link #obtainTexture2D()} 或 {@link #obtainTextureOes()}进行复用
     */
    private boolean recycled;

    /**
     * Holds the recycle queues this texture joins.
     */
    private final EglCore cache;


    /**
     * 标记此Texture可回收并进入缓存待使用
     */
    public void recycle() {
        // A released texture is not queued. Recycling an already recycled texture throws from
        // checkNotRecycled.
        if (isReleased()) {
            return;
        }
        checkNotRecycled();
        if (recycled) {
            return;
        }
        recycled = true;
        // Textures of any other target are only marked as recycled, not queued.
        if (target == GLES11Ext.GL_TEXTURE_EXTERNAL_OES) {
            getTextureOesCache(cache).add(this);
        } else if (target == GLES20.GL_TEXTURE_2D) {
            getTexture2DCache(cache).add(this);
        }
    }

    /**
     * 是否被允许回收
     *
     * @return 是否已经标记为回收了
     */
    public boolean isRecycled() {
        return recycled;
    }

    void checkNotRecycled() {
        if (isRecycled()) {
            throw new IllegalStateException("can do this, it is recycled");
        }
    }

    /**
     * 获取可复用的texture2d
     *
     * @return 返回texture2d对象
     */
    public static GlTexture obtainTexture2D() {
        EglCore cache = EglCore.getInstance();
        // Only one entry is polled. If it was released, it is dropped and a new texture is created
        // even when more entries remain.
        GlTexture texture2D = getTexture2DCache(cache).poll(); // 尝试从缓存中取
        if (texture2D != null && texture2D.isReleased()) {
            texture2D = null; // 如果被释放掉了,抛弃掉
        }
        if (texture2D != null) {
            // Clearing the flag makes the texture usable again; its size and contents are whatever
            // it held when it was recycled.
            texture2D.recycled = false;
            return texture2D;
        }

        // 缓存为null,创建新的纹理
        texture2D = new GlTexture(GLES20.GL_TEXTURE_2D);
        texture2D.prepareSurface(); // 创建好这个纹理
        // Counts textures created here, and above 50 each new creation is logged at debug level.
        AtomicInteger texture2DCount = getTexture2DCount(cache);
        texture2DCount.incrementAndGet();
        if (texture2DCount.get() > 50) {
            MediaLog.debug("TEXTURE_2D_CACHE_COUNT:" + texture2DCount.get());
        }
        return texture2D;
    }

    /**
     * 获取可复用的texture ext
     *
     * @return 返回texture ext对象
     */
    public static GlTexture obtainTextureOes() {
        EglCore cache = EglCore.getInstance();
        // Same pooling as obtainTexture2D, for external OES textures.
        GlTexture textureOes = getTextureOesCache(cache).poll(); // 尝试从缓存中取
        if (textureOes != null && textureOes.isReleased()) {
            textureOes = null; // 如果被释放掉了,抛弃掉
        }
        if (textureOes != null) {
            textureOes.recycled = false;
            return textureOes;
        }

        // 缓存为null,创建新的纹理
        textureOes = new GlTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES);
        textureOes.prepareSurface(); // 创建好这个纹理
        AtomicInteger textureOesCount = getTextureOesCount(cache);
        textureOesCount.incrementAndGet();
        if (textureOesCount.get() > 50) {
            MediaLog.debug("TEXTURE_OES_CACHE_COUNT:" + textureOesCount.get());
        }
        return textureOes;
    }


    private static Queue<GlTexture> getTexture2DCache(EglCore cache) {
        // Creates the queue on first access and stores it back on every call.
        // ConcurrentLinkedQueue allows add and poll from different threads.
        Queue<GlTexture> texture2DCache = (Queue<GlTexture>) cache.get(TEXTURE_2D_CACHE_KEY) == null
                ? null : (Queue<GlTexture>) cache.get(TEXTURE_2D_CACHE_KEY);

        if (texture2DCache == null) {
            texture2DCache = new ConcurrentLinkedQueue<>();
        }
        cache.put(TEXTURE_2D_CACHE_KEY, texture2DCache);

        return texture2DCache;
    }

    private static Queue<GlTexture> getTextureOesCache(EglCore cache) {
        Queue<GlTexture> textureOesCache = (Queue<GlTexture>) cache.get(TEXTURE_OES_CACHE_KEY) == null
                ? null : (Queue<GlTexture>) cache.get(TEXTURE_OES_CACHE_KEY);

        if (textureOesCache == null) {
            textureOesCache = new ConcurrentLinkedQueue<>();
        }

        cache.put(TEXTURE_OES_CACHE_KEY, textureOesCache);

        return textureOesCache;
    }

    private static AtomicInteger getTexture2DCount(EglCore cache) {
        // Counter created lazily, in the same way as the queues.
        AtomicInteger texture2dCount = (AtomicInteger) cache.get(TEXTURE_2D_COUNT_KEY) == null
                ? null : (AtomicInteger) cache.get(TEXTURE_2D_COUNT_KEY);
        if (texture2dCount == null) {
            texture2dCount = new AtomicInteger();
        }
        cache.put(TEXTURE_2D_COUNT_KEY, texture2dCount);
        return texture2dCount;
    }

    private static AtomicInteger getTextureOesCount(EglCore cache) {
        AtomicInteger textureOesCount = (AtomicInteger) cache.get(TEXTURE_OES_COUNT_KEY) == null
                ? null : (AtomicInteger) cache.get(TEXTURE_OES_COUNT_KEY);
        if (textureOesCount == null) {
            textureOesCount = new AtomicInteger();
        }
        cache.put(TEXTURE_OES_COUNT_KEY, textureOesCount);
        return textureOesCount;
    }


    @Override
    protected void release() {
        // A recycled texture that is later released stays in its queue until an obtain call polls
        // it, sees isReleased and drops it.
        GLES20.glDeleteTextures(1, textureIds, 0);
        EglCore.checkGlError();
    }
}

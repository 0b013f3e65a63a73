/*
 * Pooled frame that owns one GLTexture. obtain takes a frame from a static thread-safe pool, or
 * builds one, marks it live and attaches a new texture from GLTexture.obtain. Recycling releases
 * that texture and puts the frame back in the pool. Width, height and aspect ratio fall back to 0
 * when no texture is attached.
 */
package framework.media2;

import android.graphics.Bitmap;

import com.jalnelix.android.lib.media.mediakit.core.opengl.GLTexture;
import framework.util2.Logger2;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 统一的视频帧的规范
 * 这是for循环利用
 */
public class TextureFrame extends RecyclableFrame {
    /**
     * Separate from the inherited time fields; only reset clears it.
     */
    public long timestampUs;
    private GLTexture texture;

    private static final Queue<TextureFrame> POOL = new ConcurrentLinkedQueue<>();
    /**
     * Counts constructions, not live frames; every new construction past 50 is logged.
     */
    private static AtomicInteger createdCount = new AtomicInteger();

    private TextureFrame() {
    }

    /**
     * Throws on a recycled frame; getBitmap goes through here, so it gets the same check.
     */
    public synchronized GLTexture getTexture() {
        ensureNotRecycled();
        return texture;
    }

    public Bitmap getBitmap() {
        GLTexture texture;
        if ((texture = getTexture()) == null) {
            return null;
        }
        return texture.toBitmap();
    }

    @Override
    protected void resetFields() {
        super.resetFields();
        if (texture != null) {
            texture.release();
        }
        texture = null;
        timestampUs = 0;
        // Offered only after the fields are cleared, so pooled frames hold no texture.
        POOL.offer(this);
    }

    public static TextureFrame obtain() {
        TextureFrame frame = POOL.poll();
        if (frame == null) {
            frame = new TextureFrame();
            createdCount.incrementAndGet();
            if (createdCount.get() > 50) {
                Logger2.info("VIDEO_FRAME_CACHE_COUNT:" + createdCount.get());
            }
        }
        frame.setRecycled(false);
        frame.texture = GLTexture.obtain();
        return frame;
    }

    public int getWidth() {
        return texture != null ? texture.getWidth() : 0;
    }

    public int getHeight() {
        return texture != null ? texture.getHeight() : 0;
    }

    public float getAspectRatio() {
        return texture != null ? texture.getAspectRatio() : 0;
    }
}

/*
 * Keeps a process-wide pool of frames, each carrying a 2D GL texture. obtain takes a pooled frame
 * or allocates a new one, clears its recycled mark and attaches a new texture. reset3 recycles the
 * texture, clears the timestamp and puts the frame back in the pool. The size and scale getters
 * read the texture and return 0 when a frame has none.
 */
package melrelor.decode2;

import android.graphics.Bitmap;

import com.jalnelix.android.lib.media.mediakit.core.opengl.GlTexture;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;

import melrelor.image.MediaLog;

/**
 * 可复用帧
 */
public class PooledFrame extends TimedResource {
    // 所有可复用的帧
    private static final Queue<PooledFrame> pool = new ConcurrentLinkedQueue<>();

    /**
     * Counts frames ever allocated, not frames in use; once it passes 50, each new allocation is
     * logged.
     */
    private static AtomicInteger allocatedCount = new AtomicInteger();

    private PooledFrame() {
    }

    private GlTexture glFrame;


    public synchronized GlTexture getGlFrame() {
        // checkNotRecycled runs before the texture is handed out, so a recycled frame does not
        // return its texture.
        checkNotRecycled();
        return glFrame;
    }


    public Bitmap toBitmap() {
        GlTexture f = getGlFrame();
        if (f == null) {
            return null;
        }
        return f.readBitmap();
    }

    @Override
    protected void reset3() {
        super.reset3();
        GlTexture texture = glFrame;
        if (texture != null) {
            texture.recycle();
        }
        glFrame = null;
        timestampUs = 0;
        // The frame is offered only after its texture and timestamp are cleared, so a frame polled
        // from the pool carries no old texture.
        pool.offer(this);
    }

    public static PooledFrame obtain() {
        PooledFrame f = pool.poll();
        if (f == null) {
            f = new PooledFrame();
            allocatedCount.incrementAndGet();
            if (allocatedCount.get() > 50) {
                MediaLog.debug("VIDEO_FRAME_CACHE_COUNT:" + allocatedCount.get());
            }
        }
        f.setRecycled(false);
        // Every obtain attaches a fresh texture, because reset3 recycled the previous one.
        f.glFrame = GlTexture.obtainTexture2D();
        return f;
    }

    public long timestampUs;

    public int getWidth() {
        GlTexture texture = glFrame;
        if (texture != null) {
            return texture.getWidth();
        }
        return 0;
    }

    public int getHeight() {
        GlTexture texture = glFrame;
        if (texture != null) {
            return texture.getHeight();
        }
        return 0;
    }

    public float getScale() {
        GlTexture texture = glFrame;
        if (texture != null) {
            return texture.getAspectRatio();
        }
        return 0f;
    }
}

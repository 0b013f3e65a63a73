/*
 * Base for GL video renders. It owns a window EGL core, created in onPrepare and released after
 * the onReset hook in onRelease, and holds the output size, active flag and frame index that
 * subclasses read while composing. Width and height must be set to positive values before
 * preparation completes. Composition goes through getFrameAt, which subclasses may override while
 * still reaching AbstractRender's composeFrame.
 */
package framework.render2;

import framework.egl.EglCore;
import framework.egl.WindowEglCore;
import framework.frame.Quad;
import framework.frame.Timestamped;

public abstract class VideoTrackRender extends AbstractRender {

    /**
     * Volatile so sizes set on another thread are seen by the thread reading them; the setters
     * ignore non-positive values.
     */
    private volatile int width;
    private volatile int height;
    private EglCore eglContext;
    private int frameIndex = 0;
    private boolean active = true;
    private int frameRate = 30;

    @Override
    protected Timestamped composeFrame(long baseTimeUs) {
        return getFrameAt(baseTimeUs);
    }

    public VideoTrackRender() {
        super(2);
    }

    @Override
    protected void onPrepare() {
        eglContext = new WindowEglCore();
    }

    @Override
    protected void onPrepared() {
        super.onPrepared();
        // Both dimensions start at 0 and the setters reject non-positive values, so this fails
        // whenever either was never set.
        if (width <= 0 || height <= 0) {
            throw new IllegalArgumentException("VideoTrackRender width or height must not set <=0");
        }
    }

    @Override
    protected void onRelease() {
        onReset();
        if (eglContext != null) {
            eglContext.release();
            eglContext = null;
        }
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        if (height <= 0) {
            return;
        }
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        if (width <= 0) {
            return;
        }
        this.width = width;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isActive() {
        return active;
    }

    public EglCore getEglContext() {
        return eglContext;
    }

    protected Quad getFrameAt(long baseTimeUs) {
        return (Quad) super.composeFrame(baseTimeUs);
    }

    protected int getFrameIndex() {
        return frameIndex;
    }

    /**
     * Applied through postTask rather than written directly.
     */
    public void scheduleFrameIndex(int frameIndex) {
        postTask(() -> setFrameIndex(frameIndex));
    }

    private void setFrameIndex(int frameIndex) {
        this.frameIndex = frameIndex;
    }

    protected void onReset() {
    }

    public int getFrameRate() {
        return frameRate;
    }

    @Override
    public long getEndTime() {
        // One frame interval in µs, e.g. 1000000 / 30 = 33333.
        return 1000000L / frameRate;
    }
}

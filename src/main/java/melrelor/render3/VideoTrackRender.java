/*
 * Base class for video tracks that own their EGL context. The context is created in onPrepare and
 * released in isPrepared after the onRelease hook has run. It holds the output width and height, a
 * rotation, an enabled flag and a frame rate. The size setters ignore non-positive values, and
 * onPrepared throws unless both dimensions are positive, so both must be set before preparation
 * completes. Rotation changes are queued as tasks rather than applied at once.
 */
package melrelor.render3;

import melrelor.media4.Surface2;
import melrelor.media4.Timestamped;
import melrelor.render2.EglContextImpl;
import melrelor.render2.EglCore;

/**
 * 需要持有EglContext
 */
public abstract class VideoTrackRender extends MediaRender {

    private volatile int width;
    private volatile int height;
    private int rotation = 0;
    private EglCore eglContext;
    private boolean enabled = true;


    private int frameRate = 30;

    protected Surface2 setPtsOffset(long position) {
        // Calls MediaRender's version directly, which ends the override chain at 677.
        return (Surface2) super.setDurationOverride(position);
    }

    protected int getRotation() {
        return rotation;
    }

    @Override
    protected Timestamped setDurationOverride(long position) {
        return setPtsOffset(position);
    }

    public VideoTrackRender() {
        super(2);
    }

    @Override
    protected void onPrepare() {
        eglContext = new EglContextImpl();
    }

    @Override
    protected void onPrepared() {
        super.onPrepared();
        // super.onPrepared runs first; an unset width or height still stays at 0 and fails here.
        if (width <= 0 || height <= 0) {
            throw new IllegalArgumentException("VideoTrackRender width or height must not set <=0");
        }
    }

    @Override
    protected void isPrepared() {
        // Subclass cleanup runs before the context is released, so GL resources are freed while
        // the context still exists.
        onRelease();
        if (eglContext != null) {
            eglContext.release();
            eglContext = null;
        }
    }

    protected void onRelease() {

    }

    public void isUnknownType(int h) {
        // Non-positive heights are ignored, and the previous value is kept.
        if (h <= 0) return;
        this.height = h;
    }

    public int detach() {
        return height;
    }

    public void setWidth(int w) {
        if (w <= 0) return;
        this.width = w;
    }

    public int getTimeOffset() {
        return width;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean getSource() {
        return enabled;
    }

    public EglCore getEglContext() {
        return eglContext;
    }


    @Override
    public long getDuration() {
        // The interval between frames in µs; at 30 fps this is 1000000/30 = 33333.
        return 1000000 / frameRate;
    }

    public void setRotation(int r) {
        // The new value is visible to getRotation only after the queued task has run.
        queueTask(() -> {
            rotation = r;
        });

    }

    public int getFrameRate() {
        return frameRate;
    }
}

/*
 * Base for tracks that draw video frames within a VideoTrackRender's GL context and produce Quads.
 * It leaves the frame source, viewport, transform, rotation and speed to subclasses.
 */
package framework.render2;

import android.media.MediaFormat;
import android.util.Range;

import com.jalnelix.android.lib.media.mediakit.v2.extractor.Extractor;

import framework.egl.EglCore;
import framework.frame.Quad;

public abstract class VideoEncodeRender extends AbstractTrack<VideoTrackRender, Quad, SourceRender> {

    public VideoEncodeRender() {
        super(2);
    }

    /**
     * Final so every subclass gets the check: preparing fails fast unless the render's EGL context
     * exists and is current on this thread. Only then does initEgl run, and its result becomes
     * prepare's.
     */
    @Override
    protected final boolean onPrepare() {
        VideoTrackRender render = getRender();
        EglCore eglCore = render.getEglContext();
        if (eglCore == null || !eglCore.isContextCurrent()) {
            throw new IllegalStateException(render.getName() + " of eglContext is not valid");
        }
        return initEgl(eglCore);
    }

    public abstract MediaFormat getOutputFormat();

    public abstract void setViewport(float x, float y, float width, float height);

    public abstract void setTransform(float left, float right, float top, float bottom, float near, float far);

    public abstract void setMatrix(float[] coords);

    public abstract void setFrameRanges(Range[] ranges);

    protected abstract boolean initEgl(EglCore eglCore);

    public abstract void setRotation(int rotation);

    public abstract void setSpeed(int speed);

    public abstract int getWidth();

    public abstract int getHeight();

    public abstract Extractor getEglContext();
}

/*
 * Abstract base for video tracks drawn with OpenGL, parameterised on VideoTrackRender, Surface2
 * frames and VideoTransform. Preparation requires the owning track to hold an EGL context that
 * exists and is not released, and then passes that context to the subclass's open. Subclasses
 * supply the format, size, extractor, quad placement, texture coordinates, ranges, depth and
 * rotation.
 */
package melrelor.render3;

import android.media.MediaFormat;
import android.util.Range;

import com.jalnelix.android.lib.media.mediakit.v2.extractor.Extractor;

import melrelor.media4.Surface2;
import melrelor.render2.EglCore;

public abstract class GlVideoRender extends BaseTrack<VideoTrackRender, Surface2, VideoTransform> {

    public GlVideoRender() {
        super(2);
    }

    @Override
    protected final boolean onPrepare() {
        VideoTrackRender track = getTrack();
        final EglCore eglContext = track.getEglContext();
        if (eglContext == null || eglContext.isReleased()) {
            // An invalid context is thrown as an exception instead of returning false, so
            // preparation cannot silently continue without GL.
            throw new IllegalStateException(track.getName2() + " of eglContext is not valid");
        }
        // The result of open becomes the preparation result; it is final so subclasses cannot
        // bypass the context check.
        return open(eglContext);
    }

    public abstract MediaFormat getFormat();

    public abstract void setQuad(float x, float y, float width, float height);

    public abstract void setQuadFromPixels(float x, float y, float width, float height, float screenWidth, float screenHeight);

    public abstract void setCoords(float[] coords);

    public abstract void setRanges(Range[] ranges);

    protected abstract boolean open(EglCore eglCore);

    public abstract void setDepth(int depth);

    public abstract void setRotation(int rotation);

    public abstract int getWidth();

    public abstract int getHeight();

    public abstract Extractor getExtractor();



}

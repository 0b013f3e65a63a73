/*
 * Pulls GL texture frames from a FrameSource for the requested time and exposes them through one
 * reused output quad. initEgl creates and opens the source with the render's size, the current EGL
 * core and any stored speed. getFrameAt then seeks on backward or large forward jumps and reads
 * forward until it reaches a texture at or after the requested time. Viewport, transform, matrix
 * and rotation changes are posted as tasks that write into that output quad.
 */
package framework.render2;

import android.media.MediaFormat;
import android.util.Range;

import com.jalnelix.android.lib.media.mediakit.v2.extractor.Extractor;

import framework.encode.FrameSource;
import framework.egl.EglCore;
import framework.frame.BasicQuad;
import framework.frame.Quad;
import framework.frame.Timestamped;

public class VideoGlRender extends VideoEncodeRender {

    private FrameSource encoder;
    private Quad outputFrame;
    private Quad inputFrame;
    private int speed = 0;
    private long lastTimeUs = -1;
    private int lastIndex = -1;

    @Override
    protected Timestamped createFrame(long baseTimeUs) {
        return getFrameAt(baseTimeUs);
    }

    @Override
    protected boolean initEgl(EglCore eglCore) {
        VideoTrackRender render = getRender();
        encoder = FrameSource.create(getInfo());
        if (encoder == null) {
            return false;
        }
        encoder.setHeight(render.getHeight());
        encoder.setWidth(render.getWidth());
        encoder.setEglCore(eglCore);
        encoder.setInfo(getInfo());
        encoder.setSpeed(speed);
        encoder.open();
        if (!encoder.isOpen()) {
            encoder.close();
            encoder = null;
            return false;
        }
        outputFrame = new BasicQuad();
        inputFrame = new BasicQuad();
        inputFrame.setTextureId(0);
        inputFrame.setTimestamp(0);
        return true;
    }

    @Override
    protected void onRelease() {
        encoder.close();
        encoder = null;
        outputFrame = null;
    }

    @Override
    protected long computeDuration() {
        return encoder.getDuration();
    }

    protected Quad getFrameAt(long baseTimeUs) {
        long delta = baseTimeUs - lastTimeUs;
        // Backward requests or jumps of 2 s or more seek: 500000 then 3000000 µs seeks, while
        // 500000 then 1000000 reads forward. lastTimeUs starts at -1, so a first request at 0 does
        // not seek.
        if (delta < 0 || delta >= 2000000) {
            // jumped back or too far ahead: seek and reset the input frame
            encoder.seekTo(baseTimeUs);
            inputFrame.setTextureId(0);
            inputFrame.setTimestamp(0);
        }
        outputFrame.setTimestamp(baseTimeUs);
        lastTimeUs = baseTimeUs;

        // A texture id of -1 ends reading, and id 0 marks an empty input that must be filled
        // first; the first texture timestamped at or after the request is taken.
        while (inputFrame.getTextureId() > -1) {
            if (inputFrame.getTextureId() > 0 && inputFrame.getTimestamp() >= baseTimeUs) {
                outputFrame.setTextureId(inputFrame.getTextureId());
                outputFrame.setSize(inputFrame.getHeight(),inputFrame.getDepth());
                lastIndex = inputFrame.getTextureId();
                break;
            } else {
                encoder.readFrame(inputFrame);
            }
        }
        // When no suitable texture was found, the last delivered id is repeated, which is -1 until
        // one has been delivered.
        outputFrame.setTextureId(lastIndex);

        return outputFrame;
    }

    private void applyTransform(float left, float right, float top, float bottom, float near, float far) {
        outputFrame.setRectInViewport(left, right, top, bottom, near, far);
    }

    @Override
    public void setTransform(float left, float right, float top, float bottom, float near, float far) {
        post(() -> {
            applyTransform(left, right, top, bottom, near, far);
        });
    }

    private void applyViewport(float top, float left, float right, float bottom) {
        outputFrame.setRect(top, left, right, bottom);
    }

    @Override
    public void setViewport(float top, float left, float right, float bottom) {
        post(() -> {
            applyViewport(top, left, right, bottom);
        });
    }

    private void applyMatrix(float[] coords) {
        outputFrame.setCoords(coords);
    }

    @Override
    public void setMatrix(float[] coords) {
        post(() -> {
            applyMatrix(coords);
        });
    }

    private void applyRotation(int rotation) {
        // Rotation is stored in the quad's width field.
        outputFrame.setWidth(rotation);
    }

    @Override
    public void setRotation(int rotation) {
        post(() -> {
            applyRotation(rotation);
        });
    }

    @Override
    public void setFrameRanges(Range[] frameRanges) {
    }

    /**
     * Stored so an encoder created later in initEgl gets it, and forwarded at once when one
     * exists.
     */
    @Override
    public void setSpeed(int speed) {
        this.speed = speed;
        if (encoder != null) {
            encoder.setSpeed(speed);
        }
    }

    @Override
    public MediaFormat getOutputFormat() {
        return encoder.getFormat();
    }

    @Override
    public int getWidth() {
        return encoder.getWidth();
    }

    @Override
    public int getHeight() {
        return encoder.getHeight();
    }

    @Override
    public Extractor getEglContext() {
        // Null before initEgl succeeds and after release.
        if (encoder != null) {
            return encoder.getEglContext();
        }
        return null;
    }
}

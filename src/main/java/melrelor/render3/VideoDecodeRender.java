/*
 * Decodes a video source into GL textures and returns, for each requested position, a texture
 * whose timestamp is at or after that position. open builds a FrameSource for the source and sizes
 * it from the owning track. It also shares the track's EGL context with the decoder and applies
 * the stored rotation. getFrame reads forward from the current decode point and seeks first when
 * the position goes backward or jumps ahead by 2 seconds or more. When the decoder reports a
 * negative texture id, the last returned texture is reused. Quad, coordinate and depth changes are
 * posted to run later on the output surface.
 */
package melrelor.render3;

import android.media.MediaFormat;
import android.util.Range;

import com.jalnelix.android.lib.media.mediakit.v2.extractor.Extractor;

import melrelor.framesource.FrameSource;
import melrelor.media4.SimpleSurface;
import melrelor.media4.Surface2;
import melrelor.media4.Timestamped;
import melrelor.render2.EglCore;

public class VideoDecodeRender extends GlVideoRender {

    private FrameSource decoder;
    private int rotation = 0;
    private Surface2 input;
    private Surface2 output;
    /**
     * With -1, a first call at any position below 1999999 µs reads forward without seeking.
     */
    private long lastTime = -1;
    /**
     * Stays -1 until a texture has been returned.
     */
    private int lastOutput = -1;

    @Override
    protected Timestamped createFrame(long position) {
        return getFrame(position);
    }

    @Override
    protected boolean open(EglCore eglCore) {
        VideoTrackRender source = getTrack();
        decoder = FrameSource.create(getSource());
        if (decoder == null) {
            return false;
        }
        // In VideoTrackRender, detach returns the height and getTimeOffset returns the width.
        decoder.setHeight(source.detach());
        decoder.setWidth(source.getTimeOffset());
        decoder.setEglContext(eglCore);
        decoder.setSource(getSource());
        decoder.setRotation(rotation);
        decoder.open();
        if (!decoder.isOpened()) {
            decoder.release();
            decoder = null;
            return false;
        }
        output = new SimpleSurface();
        input = new SimpleSurface();
        // Texture id 0 marks "nothing decoded yet": getFrame skips it but keeps reading.
        input.setTimestamp(0L);
        input.setTextureId(0);
        return true;
    }

    @Override
    protected void onRelease() {
        decoder.release();
        decoder = null;
        output = null;
    }

    @Override
    public void setRotation(int rotation) {
        this.rotation = rotation;
        FrameSource d = decoder;
        if (d != null) {
            d.setRotation(rotation);
        }
    }

    @Override
    protected long computeDuration() {
        return decoder.getDuration();
    }

    protected Surface2 getFrame(long position) {
        long t = position - lastTime;
        // With lastTime 1000000, position 500000 gives t < 0 and position 3500000 gives t =
        // 2500000; both seek, while position 1033333 gives t = 33333 and just keeps reading.
        if (t < 0 || t >= 2000000) { //跳转
            decoder.seekTo(position);
            // Clearing the held texture stops a frame decoded before the seek from being returned.
            input.setTextureId(0);
            input.setTimestamp(0L);
        }
        output.setTimestamp(position);
        lastTime = position;
        // The loop ends when read leaves a negative texture id.
        while (input.getTextureId() > -1) {
            // The first decoded texture at or after the position is used; earlier ones are read
            // past.
            if (input.getTextureId() > 0 && input.getTimestamp() >= position) {
                output.setTextureId(input.getTextureId());
                output.setSize(input.getWidth(), input.getHeight());
                lastOutput = input.getTextureId();
                return output;
            }
            decoder.read(input);
        }
        // After the decoder is exhausted, the most recently returned texture is shown again.
        output.setTextureId(lastOutput);

        return output;
    }

    @Override
    public void setRanges(Range[] ranges) {

    }

    @Override
    public void setQuadFromPixels(float x, float y, float width, float height, float screenWidth, float screenHeight) {
        // Posted rather than applied at once, so the change lands on output on a later run.
        post(() -> output.setQuadFromPixels(x, y, width, height, screenWidth, screenHeight));
    }

    @Override
    public void setQuad(float x, float y, float width, float height) {
        post(() -> output.setQuad(x, y, width, height));
    }

    @Override
    public void setCoords(float[] coords) {
        post(() -> output.setCoords(coords));

    }

    @Override
    public void setDepth(int depth) {
        post(() -> output.setDepth(depth));

    }


    @Override
    public MediaFormat getFormat() {
        return decoder.getFormat();
    }

    @Override
    public int getWidth() {
        return decoder.getWidth();
    }

    @Override
    public int getHeight() {
        return decoder.getHeight();
    }

    @Override
    public Extractor getExtractor() {
        return decoder != null ? decoder.getExtractor() : null;
    }
}

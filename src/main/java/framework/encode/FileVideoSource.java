/*
 * Decodes a video file frame by frame into a GL texture, so a file can feed the same frame
 * pipeline as the image sources. prepare opens a VideoExtractor on the path and picks an output
 * size within the max size. It then starts a SurfaceTextureInput on the shared EGL context and a
 * MediaDecoder that renders onto that input's Surface. Each fillFrame call feeds extracted samples
 * to the decoder until a decoded frame at or after any pending seek target is rendered, then
 * reports the texture, its timestamp and the output size. seek moves the extractor to the previous
 * sync frame and sets the target; fillFrame skips frames before it.
 */
package framework.encode;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.text.TextUtils;

import com.jalnelix.android.lib.media.mediakit.v2.extractor.SampleInfo;
import com.jalnelix.android.lib.media.mediakit.v2.extractor.SeekMode;
import com.jalnelix.android.lib.media.mediakit.v2.extractor.VideoExtractor;

import framework.codec2.MediaDecoder;
import framework.egl.EglCore;
import framework.egl.SurfaceTextureInput;
import framework.frame.Quad;
import framework.source.ImageSource;
import framework.source.PathImageSource;
import framework.util2.Logger2;
import framework.util2.MathUtils2;
import framework.util2.MediaFormatUtils;

import java.nio.ByteBuffer;
import java.util.Queue;

/**
 * 视频文件
 */
public class FileVideoSource implements FrameSource {

    private boolean prepared = false;
    private boolean ready = false;
    private int width = 0;
    private int height = 0;
    /**
     * Size of the rendered texture; it equals the display size unless a large video is reduced in
     * prepare.
     */
    private int outputHeight = 0;
    private int outputWidth = 0;
    private ImageSource source;
    private int maxWidth = -1;                 //最大输出宽高
    private int maxHeight = -1;
    /**
     * Kept so that a rotation set before prepare is applied when the renderer is created.
     */
    private int rotation = 0;
    private EglCore eglContext;
    private VideoExtractor extractor;
    private MediaDecoder decoder;
    private SurfaceTextureInput renderer;
    /**
     * Pending seek target in microseconds, or -1 when there is none; it is cleared after each
     * fillFrame.
     */
    private long seekTimeUs = -1;

    @Override
    public void setEglContext(EglCore glCore) {
        this.eglContext = glCore;
    }

    @Override
    public void setMaxWidth(int width) {
        maxWidth = width;
    }

    @Override
    public void setMaxHeight(int height) {
        maxHeight = height;
    }

    @Override
    public void setSource(ImageSource src) {
        source = src;
    }

    @Override
    public void prepare() {
        if (prepared) {
            return;
        }

        // Only path sources are accepted; any other source leaves this source unprepared and not
        // ready.
        if (!(source instanceof PathImageSource)) {
            ready = false;
            return;
        }
        String path = ((PathImageSource) source).getPath();
        if (TextUtils.isEmpty(path)) {
            ready = false;
            return;
        }
        extractor = new VideoExtractor();
        extractor.setDataSource(path);
        extractor.openSource();

        // A failed open resets and drops the extractor, so getFormat, getDurationUs and
        // getExtractor fall back to null or 0.
        if (!extractor.isReady()) {
            extractor.reset();
            extractor = null;
            ready = false;
            return;
        }
        width = extractor.getDisplayWidth();
        height = extractor.getDisplayHeight();

        // Reduction happens only when both limits are positive, the video exceeds one of them and
        // its long side is at least 1920; a smaller video keeps its size even if it is over the
        // limit.
        if (maxHeight > 0 && maxWidth > 0 && (width > maxWidth || height > maxHeight)) {
            if (Math.max(height, width) >= 1920) {
                // 大尺寸视频按原宽高比缩小到最大宽高以内
                int mark = MathUtils2.lcm(width, height);
                // Example: 1920x1080 has lcm 17280, so k1 = 16 and k2 = 9 form the reduced aspect
                // ratio; with a 1280x720 limit n = min(80, 80) = 80, which gives 1280x720 when
                // align leaves 80 unchanged. Scaling by whole multiples of the ratio keeps the
                // aspect exact.
                int k1 = mark / height;
                int k2 = mark / width;
                int n = Math.min(maxWidth / k1, maxHeight / k2);
                n = MathUtils2.align(n, 2);
                // Keeps the output at least k1 by k2 pixels when the limit is smaller than one
                // ratio step.
                if (n <= 0) {
                    n = 1;
                }
                outputWidth = n * k1;
                outputHeight = n * k2;
            } else {
                outputWidth = width;
                outputHeight = height;
            }
        } else {
            outputWidth = width;
            outputHeight = height;
        }

        renderer = new SurfaceTextureInput();
        renderer.setSize(outputWidth, outputHeight);
        // The extractor's rotation is the base, and the rotation from setRotation is applied on
        // top of it.
        renderer.setBaseRotation(extractor.getRotation());
        renderer.setEglCore(eglContext);
        renderer.setRotation(rotation);
        renderer.start();

        decoder = new MediaDecoder();
        // Only the listed keys are copied into a fresh format for the decoder, so no other key
        // from the track format reaches it.
        MediaFormat format = new MediaFormat();
        MediaFormat format1 = extractor.getTrackFormat();

        MediaFormatUtils.copyString(format1, format, MediaFormat.KEY_MIME);
        MediaFormatUtils.copyInteger(format1, format, MediaFormat.KEY_COLOR_FORMAT);
        MediaFormatUtils.copyInteger(format1, format, MediaFormat.KEY_WIDTH);
        MediaFormatUtils.copyInteger(format1, format, MediaFormat.KEY_HEIGHT);
        MediaFormatUtils.copyInteger(format1, format, MediaFormat.KEY_I_FRAME_INTERVAL);
        MediaFormatUtils.copyInteger(format1, format, MediaFormat.KEY_FRAME_RATE);
        MediaFormatUtils.copyInteger(format1, format, MediaFormat.KEY_ROTATION);
        MediaFormatUtils.copyInteger(format1, format, MediaFormat.KEY_MAX_INPUT_SIZE);
        MediaFormatUtils.copyByteBuffer(format1, format, "csd-0");
        MediaFormatUtils.copyByteBuffer(format1, format, "csd-1");
        MediaFormatUtils.copyInteger(format1, format, "crop-left");
        MediaFormatUtils.copyInteger(format1, format, "crop-right");
        MediaFormatUtils.copyInteger(format1, format, "crop-top");
        MediaFormatUtils.copyInteger(format1, format, "crop-bottom");
        decoder.setFormat(format);
        // The renderer is started before its Surface is handed to the decoder, which draws decoded
        // frames into it.
        decoder.setSurface(renderer.getSurface());
        decoder.start();

        prepared = true;
        ready = true;
    }

    @Override
    public SampleInfo getExtractor() {
        if (extractor != null) {
            // Sample info collected from the open extractor, or null before prepare or after
            // release.
            return extractor.collectSampleInfo();
        }
        return null;
    }

    @Override
    public void setRotation(int value) {
        // Stored so it applies at prepare time, and passed on at once if the renderer already
        // exists.
        rotation = value;
        if (renderer != null) {
            renderer.setRotation(rotation);
        }
    }

    @Override
    public void fillFrame(Quad quad) {
        // decoder state 8: decoding has ended
        if (!prepared || decoder.getState() == 8) {
            // When the source is not prepared or decoding has ended, the quad gets texture -1,
            // timestamp -1 and size 0, so callers can tell that no frame was produced.
            quad.setTimestamp(-1);
            quad.setTextureId(-1);
            quad.setSize(0, 0);
            return;
        }

        long outTimestamp = -1;
        // Each pass fills every input slot the decoder offers with an extracted sample, then looks
        // at one output; the loop exits once a frame is rendered or the decoder leaves state 4.
        while (true) {
            decoder.isInputDone();
            Queue<Integer> availableInputs = decoder.getAvailableInputs();
            while (availableInputs.size() > 0) {
                int index = availableInputs.element();
                ByteBuffer buffer = decoder.getInputBuffer(index);
                MediaCodec.BufferInfo info = decoder.getOutputBufferInfo(index);
                extractor.readSample(buffer, info);
                extractor.advanceSample();
                decoder.releaseOutputBuffer(index);
            }

            decoder.isOutputDone();
            if (decoder.getState() == 8) {
                Logger2.log("aaa");
            }
            Queue<Integer> availableOutputs = decoder.getAvailableOutputs();
            // Only the head of the output queue is handled in each pass.
            if (availableOutputs.size() > 0) {
                Integer integer = availableOutputs.element();
                MediaCodec.BufferInfo bufferInfo = decoder.getInputBufferInfo(integer);
                long tt = bufferInfo.presentationTimeUs;
                outTimestamp = tt;
                // frames before the seek target are dropped
                if (seekTimeUs < 0 || tt >= seekTimeUs) {
                    // A frame that is kept is released for rendering and latched into the texture
                    // by renderFrame before the loop ends.
                    decoder.releaseOutput(integer, true);
                    renderer.renderFrame();
                    break;
                }
                // A frame before the seek target goes back to the decoder through queueInputBuffer
                // without being rendered, and decoding continues.
                decoder.queueInputBuffer(integer);
            }

            // keep decoding only while the decoder is in state 4
            if (decoder.getState() != 4) {
                // Any state other than 4 ends the call without a new frame, so the timestamp
                // becomes -1 unless the decoder reached state 8.
                outTimestamp = -1;
                break;
            }
        }
        // A seek target applies to one fillFrame call only.
        seekTimeUs = -1;
        quad.setTextureId(renderer.getOutputTexture());
        // Once the decoder reaches state 8, the reported timestamp is the file duration so callers
        // see the end of the stream.
        quad.setTimestamp(decoder.getState() == 8 ? getDurationUs() : outTimestamp);
        quad.setSize(outputWidth, outputHeight);

    }

    @Override
    public void seek(long timeUs) {
        if (!prepared) {
            return;
        }

        // The target is clamped to the range from 0 to the file duration; seek(-5) targets 0.
        seekTimeUs = Math.max(timeUs, 0);
        seekTimeUs = Math.min(seekTimeUs, getDurationUs());

        // Extraction restarts at the sync frame at or before the target, and fillFrame then skips
        // frames up to seekTimeUs.
        extractor.seekTo(seekTimeUs, SeekMode.SEEK_TO_PREVIOUS_SYNC);
        decoder.release();
    }

    @Override
    public void release() {
        // Teardown runs decoder first, then extractor, then renderer; outputWidth, outputHeight
        // and rotation keep their values.
        if (decoder != null) {
            decoder.stop();
            decoder = null;
        }
        if (extractor != null) {
            extractor.reset();
            extractor = null;
        }
        if (renderer != null) {
            renderer.release();
            renderer = null;
        }
        eglContext = null;
        prepared = false;
        height = 0;
        width = 0;
        ready = false;
        seekTimeUs = -1;
    }

    @Override
    public MediaFormat getFormat() {
        // The full track format from the extractor, or null when no file is open.
        if (extractor != null) {
            return extractor.getTrackFormat();
        }
        return null;
    }

    @Override
    public long getDurationUs() {
        // Duration of the open file, or 0 before prepare or after release; seek also uses it as
        // its upper bound.
        if (extractor != null) {
            return extractor.getDurationUs();
        }
        return 0;
    }

    @Override
    public boolean isReady() {
        return ready;
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getOutputHeight() {
        return outputHeight;
    }

    @Override
    public int getOutputWidth() {
        return outputWidth;
    }

}

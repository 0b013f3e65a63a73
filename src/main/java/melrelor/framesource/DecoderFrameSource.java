/*
 * Decodes a video file into a GL texture one frame at a time, on demand. prepare() opens a
 * VideoExtractor on the path, picks an output size within the limits, and creates a
 * SurfaceTextureRenderer of that size along with a VideoDecoder that writes into the renderer's
 * surface. Each fillSample call feeds extractor samples into decoder input buffers and drains
 * output buffers until it renders one frame at or after any pending seek target, then reports the
 * renderer's texture with that frame's time. seekTo moves the extractor to the previous sync frame
 * and stops the codec; fillSample then drops the frames before the target. setEglContext and the
 * other setters must run before prepare().
 */
package melrelor.framesource;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.text.TextUtils;

import com.jalnelix.android.lib.media.mediakit.v2.extractor.ExtractorInfo;
import com.jalnelix.android.lib.media.mediakit.v2.extractor.SeekMode;
import com.jalnelix.android.lib.media.mediakit.v2.extractor.VideoExtractor;

import java.nio.ByteBuffer;
import java.util.Queue;

import melrelor.codec2.VideoDecoder;
import melrelor.holder.StringHolder;
import melrelor.holder.ValueHolder;
import melrelor.image.MathUtils2;
import melrelor.image.MediaFormatUtils;
import melrelor.image.MediaLog;
import melrelor.media4.Surface2;
import melrelor.render2.EglCore;
import melrelor.render2.SurfaceTextureRenderer;

public class DecoderFrameSource implements FrameSource {
    private ValueHolder source;
    private VideoExtractor extractor;
    private VideoDecoder decoder;
    private SurfaceTextureRenderer surface;
    private EglCore eglContext;
    private boolean prepared = false;
    private boolean ready = false;
    private int videoWidth = 0;
    private int videoHeight = 0;
    private int outputHeight = 0;
    private int outputWidth = 0;
    private int maxWidth = -1;
    private int maxHeight = -1;
    private int rotation = 0;
    /**
     * Target of the last seekTo in µs, or -1 when no seek is pending; fillSample clears it after
     * every call.
     */
    private long pendingSeekUs = -1;

    @Override
    public void setEglContext(EglCore eglCoreContext) {
        this.eglContext = eglCoreContext;
    }

    @Override
    public void setMaxWidth(int maxWidth) {
        this.maxWidth = maxWidth;
    }

    @Override
    public void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
    }

    @Override
    public void setSource(ValueHolder src) {
        this.source = src;
    }

    @Override
    public void prepare() {
        if (prepared) {
            return;
        }
        // Only a path source is accepted; any other holder, or null, leaves ready false.
        if (!(source instanceof StringHolder)) {
            ready = false;
            return;
        }
        String path = ((StringHolder) source).getString();
        if (TextUtils.isEmpty(path)) {
            ready = false;
            return;
        }
        extractor = new VideoExtractor();
        extractor.setPath(path);
        extractor.prepare();
        // The extractor is released on failure, and prepared stays false so prepare() can be tried
        // again.
        if (!extractor.isReady()) {
            extractor.release();
            extractor = null;
            ready = false;
            return;
        }
        // The extractor's display size is reported as the display size, even when the output is
        // scaled down.
        videoWidth = extractor.getDisplayWidth();
        videoHeight = extractor.getDisplayHeight();
        // The output is scaled down only when both limits are positive, a side exceeds its limit,
        // and the longer side is at least 1920; otherwise it keeps the video size, even if that is
        // above a limit.
        if (maxHeight > 0 && maxWidth > 0) {
            if (videoWidth > maxWidth || videoHeight > maxHeight) {
                if (Math.max(videoHeight, videoWidth) >= 1920) {
                    // smallest size with the video's aspect ratio, then scaled up to fit the limits
                    int overallScale = MathUtils2.lcm(videoWidth, videoHeight);
                    // For example, 1920x1080 gives lcm 17280, so the base is 16x9. With limits of
                    // 1280x720 the scale is min(80, 80) = 80, which gives 1280x720.
                    int baseWidth = overallScale / videoHeight;
                    int baseHeight = overallScale / videoWidth;
                    int scale = Math.min(maxWidth / baseWidth, maxHeight / baseHeight);
                    scale = MathUtils2.alignTo(scale, 2);
                    // If the scale ends up at 0 or below, for example with limits smaller than a
                    // 16x9 base, 1 is used and the output is the base size itself.
                    if (scale <= 0) {
                        scale = 1;
                    }
                    outputWidth = baseWidth * scale;
                    outputHeight = baseHeight * scale;
                } else {
                    outputWidth = videoWidth;
                    outputHeight = videoHeight;
                }
            } else {
                outputWidth = videoWidth;
                outputHeight = videoHeight;
            }
        } else {
            outputWidth = videoWidth;
            outputHeight = videoHeight;
        }
        // The renderer is sized to the output. The extractor's rotation is its base, and the
        // caller's rotation from setRotation is applied on top. It is started before its surface
        // is given to the decoder.
        surface = new SurfaceTextureRenderer();
        surface.setSize(outputWidth, outputHeight);
        surface.setBaseRotation(extractor.getRotation());
        surface.setEglCore(eglContext);
        surface.setRotation(rotation);
        surface.start();
        decoder = new VideoDecoder();
        // Only these keys, which include the codec-specific data csd-0 and csd-1 and the crop
        // values, are carried from the track's format into the decoder's format.
        MediaFormat outputFormat = new MediaFormat();
        MediaFormat videoFormat = extractor.getFormat();
        MediaFormatUtils.copyString(videoFormat, outputFormat, MediaFormat.KEY_MIME);
        MediaFormatUtils.copyInt(videoFormat, outputFormat, MediaFormat.KEY_COLOR_FORMAT);
        MediaFormatUtils.copyInt(videoFormat, outputFormat, MediaFormat.KEY_WIDTH);
        MediaFormatUtils.copyInt(videoFormat, outputFormat, MediaFormat.KEY_HEIGHT);
        MediaFormatUtils.copyInt(videoFormat, outputFormat, MediaFormat.KEY_I_FRAME_INTERVAL);
        MediaFormatUtils.copyInt(videoFormat, outputFormat, MediaFormat.KEY_FRAME_RATE);
        MediaFormatUtils.copyInt(videoFormat, outputFormat, MediaFormat.KEY_ROTATION);
        MediaFormatUtils.copyInt(videoFormat, outputFormat, MediaFormat.KEY_MAX_INPUT_SIZE);
        MediaFormatUtils.copyByteBuffer(videoFormat, outputFormat, "csd-0");
        MediaFormatUtils.copyByteBuffer(videoFormat, outputFormat, "csd-1");
        MediaFormatUtils.copyInt(videoFormat, outputFormat, "crop-left");
        MediaFormatUtils.copyInt(videoFormat, outputFormat, "crop-right");
        MediaFormatUtils.copyInt(videoFormat, outputFormat, "crop-top");
        MediaFormatUtils.copyInt(videoFormat, outputFormat, "crop-bottom");
        decoder.setOutputFormat(outputFormat);
        decoder.setOutputSurface(surface.getSurface());
        decoder.start();
        prepared = true;
        ready = true;
    }

    @Override
    public ExtractorInfo getExtractor() {
        // Returns null before prepare() and after release().
        return extractor == null ? null : extractor.analyzeSamples();
    }

    @Override
    public void setRotation(int rotation) {
        // Stored so that a later prepare() applies it; it is also forwarded at once if the
        // renderer already exists.
        this.rotation = rotation;
        if (surface != null) {
            surface.setRotation(rotation);
        }
    }

    @Override
    public void fillSample(Surface2 sample) {
        // decoder state 8: the stream has ended
        if (prepared && decoder.getTrackIndex() != 8) {
            long timestampUs;
            // Each pass feeds input, then tries to draw one output. The loop ends when a frame is
            // drawn or when the decoder leaves state 4.
            while (true) {
                decoder.isInputEos();
                Queue<Integer> availableInputs = decoder.getAvailableInputIndexes();
                // Input indexes are taken from the head of the queue. The extractor's current
                // sample is read into that buffer with its BufferInfo, then the extractor advances
                // and the index goes back to the decoder.
                while (availableInputs.size() > 0) {
                    Integer inputIndex = availableInputs.element();
                    ByteBuffer buffer = decoder.getInputBuffer(inputIndex);
                    MediaCodec.BufferInfo bufferInfo = decoder.getOutputBufferInfo(inputIndex);
                    extractor.readSample(buffer, bufferInfo);
                    extractor.advance();
                    decoder.releaseOutputIndex(inputIndex);
                }
                decoder.isOutputEos();
                if (decoder.getTrackIndex() == 8) {
                    MediaLog.verbose("aaa");
                }
                Queue<Integer> availableOutputs = decoder.getAvailableOutputIndexes();
                // Only the head output index is handled on each pass.
                if (availableOutputs.size() > 0) {
                    Integer outputIndex = availableOutputs.element();
                    MediaCodec.BufferInfo bufferInfo = decoder.getInputBufferInfo(outputIndex);
                    timestampUs = bufferInfo.presentationTimeUs;
                    // frames before a pending seek target are dropped without rendering
                    if (pendingSeekUs >= 0 && timestampUs < pendingSeekUs) {
                        decoder.freeBuffer(outputIndex);
                    } else {
                        decoder.releaseOutputBuffer(outputIndex, true);
                        surface.awaitFrameAndDraw();
                        break;
                    }
                }
                // Any state other than 4 stops the wait, with timestampUs set to -1.
                if (decoder.getTrackIndex() != 4) {
                    timestampUs = -1;
                    break;
                }
            }
            // The seek target is cleared even if no frame reached it during this call.
            pendingSeekUs = -1;
            // The renderer's texture id is reported whether or not a new frame was drawn during
            // this call.
            sample.setTextureId(surface.getTextureId());
            // Once the stream has ended, the clip's duration is reported, so callers see the end
            // time; otherwise the drawn frame's presentation time or -1 is reported.
            sample.setTimestamp(decoder.getTrackIndex() == 8 ? getDurationUs() : timestampUs);
            sample.setSize(outputWidth, outputHeight);
            return;
        }
        sample.setTimestamp(-1);
        sample.setTextureId(-1);
        sample.setSize(0, 0);
    }

    @Override
    public void seekTo(long timeUs) {
        if (!prepared) {
            return;
        }
        // Clamps to the clip: -5 becomes 0, and anything past the end becomes the duration.
        timeUs = Math.max(timeUs, 0);
        timeUs = Math.min(timeUs, getDurationUs());
        pendingSeekUs = timeUs;
        // Decoding restarts from the sync frame at or before the target; the frames between that
        // sync frame and the target are dropped in fillSample because of pendingSeekUs.
        extractor.seekTo(timeUs, SeekMode.SEEK_TO_PREVIOUS_SYNC);
        decoder.stopCodec();
    }

    @Override
    public void release() {
        if (decoder != null) {
            decoder.releaseCodec();
            decoder = null;
        }
        if (extractor != null) {
            extractor.release();
            extractor = null;
        }
        if (surface != null) {
            surface.release();
            surface = null;
        }
        // The EGL core is cleared, so setEglContext must be called again before a new prepare().
        eglContext = null;
        prepared = false;
        videoHeight = 0;
        videoWidth = 0;
        ready = false;
        pendingSeekUs = -1;
    }

    @Override
    public long getDurationUs() {
        // Returns 0 before prepare() and after release().
        return extractor != null ? extractor.getDurationUs() : 0;
    }

    @Override
    public MediaFormat getFormat() {
        // This is the track's full format, not the reduced format given to the decoder.
        return extractor != null ? extractor.getFormat() : null;
    }

    @Override
    public boolean isReady() {
        return ready;
    }

    @Override
    public int getDisplayWidth() {
        return videoWidth;
    }

    @Override
    public int getDisplayHeight() {
        return videoHeight;
    }

    @Override
    public int getTextureHeight() {
        return outputHeight;
    }

    @Override
    public int getTextureWidth() {
        return outputWidth;
    }
}

/*
 * Drives a VideoEncoder2 from a pull-based frame provider and hands out encoded samples one at a
 * time. start() creates the encoder from the input format, plus an ObjectSurface that draws into
 * the encoder's input surface through a FrameFeeder sized to the cropped input dimensions. Each
 * nextOutput call asks the provider for a frame at nextFrameTimeUs, draws its texture, and moves
 * forward by frameDurationUs. It then returns the first encoded buffer available, or an empty
 * end-of-stream sample once the encoder reaches state 8. The same SampleBuffer is reused, and its
 * encoder buffer is given back at the start of the next call. Setters go before start(); stop()
 * releases everything so start() can run again.
 */
package melrelor.framesource;

import android.media.MediaCodec;
import android.media.MediaFormat;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Queue;

import melrelor.codec2.MediaCodecChannel;
import melrelor.codec2.VideoEncoder2;
import melrelor.image.MediaFormatUtils;
import melrelor.media4.SampleBuffer;
import melrelor.media4.Surface2;
import melrelor.render2.EglCore;
import melrelor.render2.ObjectSurface;

public class VideoEncodeProcessor implements MediaCodecChannel.OutputFormatListener, VideoEncoder {
    /**
     * 1000000/30 in integer division, which is 33333 µs.
     */
    private static final int DEFAULT_FRAME_DURATION_US = 1000000 / 30;
    private boolean endOfStream;
    private boolean started = false;
    /**
     * Any value of 0 or less, including this -1, becomes Long.MAX_VALUE at start(), which means
     * there is no end limit.
     */
    private long endTimeUs = -1;
    /**
     * This moves forward even when the provider returns null for a time, so missing frames are
     * skipped, not retried.
     */
    private long nextFrameTimeUs = 0;
    /**
     * Holds the highest presentation time seen so far, so it never moves backwards.
     */
    private long lastPresentationTimeUs = 0;
    private long frameDurationUs = DEFAULT_FRAME_DURATION_US;
    private boolean inputEnded = false;
    private EglCore eglContext;
    private MediaProcessor.FormatListener formatListener;
    private MediaFormat inputFormat;
    private MediaProcessor.FrameProvider<Surface2> frameProvider;
    private VideoEncoder2 encoder;
    private MediaFormat outputFormat;
    private FrameFeeder frameFeeder;
    private ObjectSurface renderPipeline;
    /**
     * Encoder output index currently exposed through outputSample, or -1 when there is none.
     */
    private int pendingOutputIndex = -1;
    private SampleBuffer outputSample;
    /**
     * Zero-length direct buffer, used as the payload of the end-of-stream sample.
     */
    private static ByteBuffer EMPTY_BUFFER = ByteBuffer.allocateDirect(0).order(ByteOrder.nativeOrder());
    @Override
    public void onOutputFormatChanged(MediaFormat mediaFormat) {
        this.outputFormat = mediaFormat;
        if (formatListener != null) {
            formatListener.onOutputFormatChange(mediaFormat);
        }
    }
    @Override
    public void setFrameProvider(MediaProcessor.FrameProvider<Surface2> frameProvider) {
        this.frameProvider = frameProvider;
    }
    @Override
    public SampleBuffer nextOutput() {
        if (!started) {
            return null;
        }
        // One SampleBuffer is reused across calls, so a caller must finish with the previous
        // sample before calling again.
        if (outputSample == null) {
            outputSample = new SampleBuffer();
        }
        // The previous call's output buffer is returned to the encoder first; on the first call
        // this passes -1.
        encoder.freeBuffer(pendingOutputIndex);
        pendingOutputIndex = -1;
        while (true) {
            if (!inputEnded) {
                // With endTimeUs 100000 and a 33333 step, frames are requested at 0, 33333, 66666
                // and 99999; 133332 then exceeds the end and input ends.
                if (nextFrameTimeUs <= endTimeUs) {
                    Surface2 sample = frameProvider.onInputFrameProvide(nextFrameTimeUs);
                    if (sample != null) {
                        frameFeeder.setTextureId(sample.getTextureId());
                        frameFeeder.setSize(sample.getWidth(), sample.getHeight());
                        // Each pass draws at most one frame before it checks for output.
                        renderPipeline.drawFrame(nextFrameTimeUs);
                    }
                    nextFrameTimeUs += frameDurationUs;
                } else {
                    inputEnded = true;
                }
            }
            if (inputEnded) {
               encoder.obtainBufferInfo();
            }
            encoder.isOutputEos();
            Queue<Integer> outputs = encoder.getAvailableOutputIndexes();
            // Only the head index is taken; the others stay queued for later calls.
            if (outputs.size() > 0) {
                pendingOutputIndex = outputs.element();
            }
            if (pendingOutputIndex >= 0) {
                MediaCodec.BufferInfo bufferInfo = encoder.getInputBufferInfo(pendingOutputIndex);
                lastPresentationTimeUs = Math.max(lastPresentationTimeUs, bufferInfo.presentationTimeUs);
                ByteBuffer outputBuffer = encoder.getOutputBuffer(pendingOutputIndex);
                // outputSample points at the encoder's own buffer, which stays valid only until
                // the next call frees it.
                outputSample.setTimestamp(bufferInfo.presentationTimeUs);
                outputSample.setFlags(bufferInfo.flags);
                outputSample.setSize(bufferInfo.size);
                outputSample.setOffset(bufferInfo.offset);
                outputSample.setBuffer(outputBuffer);
                return outputSample;
            } else {
                // encoder state 8: drained, hand out an empty end-of-stream sample
                if (encoder.getTrackIndex() == 8) {
                    endOfStream = true;
                    outputSample.setBuffer(EMPTY_BUFFER);
                    outputSample.setOffset(0);
                    outputSample.setSize(0);
                    // The end-of-stream sample carries endTimeUs, which is Long.MAX_VALUE when no
                    // end time was set.
                    outputSample.setTimestamp(endTimeUs);
                    outputSample.setFlags(MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                }
                // Any state other than 4 returns; in state 8 that is the end-of-stream sample set
                // just above.
                if (encoder.getTrackIndex() != 4) {
                    return outputSample;
                }
            }
        }
    }
    @Override
    public void start() {
        if (started) {
            return;
        }
        // A provider and an unreleased EGL core are required; inputFormat is not checked here.
        if (frameProvider == null) {
            throw new IllegalArgumentException("VideoEncodeProcessor decodeFrameProvider is not valid");
        }
        if (eglContext == null || eglContext.isReleased()) {
            throw new IllegalArgumentException("VideoEncodeProcessor EglContext is not valid");
        }
        encoder = new VideoEncoder2();
        encoder.setOutputFormat(inputFormat);
        encoder.setOutputFormatListener(this);
        encoder.start();
        if (endTimeUs <= 0) {
            endTimeUs = Long.MAX_VALUE;
        }
        // The cropped size is used so the FrameFeeder draws only the visible area.
        int width = MediaFormatUtils.getCroppedWidth(inputFormat);
        int height = MediaFormatUtils.getCroppedHeight(inputFormat);
        frameFeeder = new FrameFeeder();
        frameFeeder.setFrameSize(width, height);
        renderPipeline = new ObjectSurface();
        renderPipeline.setEglCore(eglContext);
        // The pipeline renders into the input surface of the encoder started above.
        renderPipeline.setSurface(encoder.getInputSurface());
        renderPipeline.setListener(frameFeeder);
        renderPipeline.prepare();
        // These counters reset so that a restart after stop() begins again at time 0.
        nextFrameTimeUs = 0;
        lastPresentationTimeUs = 0;
        started = true;
        endOfStream = false;
        inputEnded = false;
    }
    @Override
    public void stop() {
        if (!started) {
            return;
        }
        started = false;
        // Each release is wrapped separately, so a failure in the pipeline does not skip releasing
        // the codec.
        try {
            renderPipeline.release();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        try {
            encoder.releaseCodec();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        // endTimeUs, frameDurationUs, the provider and the input format are kept across stop().
        pendingOutputIndex = -1;
        outputFormat = null;
        endOfStream = false;
        lastPresentationTimeUs = 0;
        nextFrameTimeUs = 0;
        outputSample = null;
        inputEnded = false;
    }
    @Override
    public boolean isEndOfStream() {
        return endOfStream;
    }
    @Override
    public long getLastPresentationTimeUs() {
        return lastPresentationTimeUs;
    }
    @Override
    public void setEndTimeUs(long timeUs) {
        endTimeUs = timeUs;
    }
    @Override
    public void setFrameDurationUs(long frameDurationUs) {
        // Values of 0 or less are ignored, and the previous duration is kept.
        if (frameDurationUs <= 0) {
            return;
        }
        this.frameDurationUs = frameDurationUs;
    }
    @Override
    public void setEglContext(EglCore coreContext) {
        this.eglContext = coreContext;
    }
    @Override
    public void setInputFormat(MediaFormat inputFormat) {
        this.inputFormat = inputFormat;
    }
    @Override
    public MediaFormat getOutputFormat() {
        return outputFormat;
    }
    @Override
    public void setFormatListener(MediaProcessor.FormatListener formatListener) {
        this.formatListener = formatListener;
    }
}

/*
 * Encodes frames from an input provider into compressed samples through a MediaEncoder fed by its
 * input Surface. start creates the encoder from the input format and a WindowSurface on that
 * Surface using the shared EGL context. Each nextOutputFrame call asks the provider for the frame
 * at nextInputTimeUs, renders it to the encoder at that time, advances by the frame duration and
 * returns the next encoded buffer as a reused Sample. Once nextInputTimeUs passes endTimeUs, end
 * of input is signalled, and when the encoder finishes an empty end-of-stream sample is returned.
 * setInputProvider, setEglContext and setInputFormat must be set before start.
 */
package framework.encode;

import android.media.MediaCodec;
import android.media.MediaFormat;

import framework.codec2.CodecController;
import framework.codec2.MediaEncoder;
import framework.egl.EglCore;
import framework.egl.WindowSurface;
import framework.frame.Quad;
import framework.frame.Sample;
import framework.util2.MediaFormatUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Queue;

/**
 * 视频编码器
 */
public class VideoEncodeProcessor implements CodecController.OutputFormatListener, EncodeOutput {

    private MediaFormat outputFormat;
    private MediaEncoder encoder;
    /**
     * A single Sample reused by every nextOutputFrame call; its fields are overwritten on the next
     * call.
     */
    private Sample outputFrame;
    private static final int DEFAULT_FRAME_DURATION_US = 1000000 / 30;

    /**
     * Index of the encoded buffer returned by the previous call, or -1; it is handed back to the
     * encoder at the start of the next call.
     */
    private int outputBufferIndex = -1;
    private boolean started = false;
    /**
     * Last input time to render; start turns a value of 0 or less into Long.MAX_VALUE, and stop
     * keeps the substituted value.
     */
    private long endTimeUs = -1;
    private boolean endOfStream;
    /**
     * Highest presentation time seen in encoder output, so out-of-order timestamps never lower it.
     */
    private long lastPresentationTimeUs = 0;
    /**
     * Time of the next frame to request; it starts at 0 and steps by frameDurationUs.
     */
    private long nextInputTimeUs = 0;

    private WindowSurface renderer;
    private EglCore eglContext;
    private FrameSize frameSize;
    private MediaFormat inputFormat;
    private long frameDurationUs = 33333;
    private boolean inputEos = false;
    private Listeners.FormatListener formatListener;
    private Listeners.InputProvider<Quad> inputProvider;

    @Override
    public void onFormatChanged(MediaFormat format) {
        // Stored for getOutputFormat and passed on to the format listener if one is set.
        outputFormat = format;
        if (formatListener != null) {
            formatListener.onOutputFormatChange(format);
        }
    }

    @Override
    public void setInputProvider(Listeners.InputProvider<Quad> decodeFrameProvider) {
        this.inputProvider = decodeFrameProvider;
    }

    @Override
    public Sample nextOutputFrame() {
        if (started == false) {
            return null;
        }
        if (outputFrame == null) {
            outputFrame = new Sample();
        }

        // The buffer index held from the previous call is passed back before it is cleared; on the
        // first call it is -1.
        encoder.queueInputBuffer(outputBufferIndex);

        outputBufferIndex = -1;

        // Loops while the encoder is in state 4; if a pass ends in another state with no output,
        // the Sample is returned without being refilled.
        do {
            if (!inputEos) {
                // Example: with frameDurationUs 33333 and endTimeUs 100000, frames are requested
                // at 0, 33333, 66666 and 99999, and at 133332 input is marked done. The time
                // advances even when the provider returns null, so that frame slot is skipped.
                if (nextInputTimeUs <= endTimeUs) {
                    Quad think = inputProvider.onInputFrameProvide(nextInputTimeUs);
                    if (think != null) {
                        frameSize.setTextureId(think.getTextureId());
                        frameSize.setTextureSize(think.getHeight(), think.getDepth());
                        renderer.renderAtTime(nextInputTimeUs);
                    }
                    nextInputTimeUs += frameDurationUs;
                } else {
                    inputEos = true;
                }
            }
            // Once reached, end of input is signalled again on every pass.
            if (inputEos) {
                encoder.signalEndOfInput();
            }

            encoder.isOutputDone();
            Queue<Integer> queue = encoder.getAvailableOutputs();
            // Only the head of the output queue is taken in each call.
            if (queue.size() > 0) {
                Integer index = queue.element();
                outputBufferIndex = index;
            }

            if (outputBufferIndex >= 0) {
                MediaCodec.BufferInfo info = encoder.getInputBufferInfo(outputBufferIndex);

                lastPresentationTimeUs = Math.max(lastPresentationTimeUs, info.presentationTimeUs);
                ByteBuffer buffer = encoder.getOutputBuffer(outputBufferIndex);
                outputFrame.setTimestamp(info.presentationTimeUs);
                outputFrame.setFlags(info.flags);
                outputFrame.setSize(info.size);
                outputFrame.setOffset(info.offset);
                outputFrame.setBuffer(buffer);
                break;
            } else if (encoder.getState() == 8) {
                // encoder state 8: emit an empty end-of-stream sample
                endOfStream = true;
                // The end-of-stream sample's timestamp is endTimeUs, which is Long.MAX_VALUE when
                // no positive end time was set.
                outputFrame.setBuffer(emptyBuffer);
                outputFrame.setOffset(0);
                outputFrame.setSize(0);

                outputFrame.setTimestamp(endTimeUs);
                outputFrame.setFlags(MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                break;
            }

        } while (encoder.getState() == 4);

        return outputFrame;
    }

    @Override
    public void start() {
        if (started) {
            return;
        }

        if (inputProvider == null) {
            throw new IllegalArgumentException(
                    "VideoEncodeProcessor decodeFrameProvider is not valid");
        }
        // Rejects a null context, and also a context whose isContextCurrent reports true.
        if (eglContext == null || eglContext.isContextCurrent()) {
            throw new IllegalArgumentException("VideoEncodeProcessor EglContext is not valid");
        }
        encoder = new MediaEncoder();
        encoder.setFormat(inputFormat);
        encoder.setFormatListener(this);
        encoder.start();
        // An end time that is not positive means there is no limit.
        if (endTimeUs <= 0) {
            endTimeUs = Long.MAX_VALUE;
        }

        int width = MediaFormatUtils.getWidth(inputFormat);
        int height = MediaFormatUtils.getHeight(inputFormat);

        frameSize = new FrameSize();
        // The width and height from the input format set the size the renderer draws frames into
        // on the encoder Surface.
        frameSize.setOutputSize(width, height);
        renderer = new WindowSurface();
        renderer.setEglCore(eglContext);
        renderer.setSurface(encoder.getInputSurface());
        renderer.setFrameSize(frameSize);
        renderer.create();
        nextInputTimeUs = 0;
        lastPresentationTimeUs = 0;
        started = true;
        endOfStream = false;
        inputEos = false;

    }

    @Override
    public void stop() {
        if (started) {
            started = false;

            // Each teardown step catches and prints its own exception, so a failure in one still
            // lets the other run and the state be reset.
            try {
                renderer.release();

            } catch (Exception ex) {
                ex.printStackTrace();
            }
            try {
                encoder.stop();
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            outputBufferIndex = -1;
            this.outputFormat = null;
            endOfStream = false;
            lastPresentationTimeUs = 0;
            nextInputTimeUs = 0;
            outputFrame = null;
            inputEos = false;
        }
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
    public void setEndTimeUs(long endTimeUs) {
        this.endTimeUs = endTimeUs;
    }

    @Override
    public void setFrameDurationUs(long frameDurationUs) {
        // Durations that are not positive are ignored, keeping the previous value, which is 33333
        // by default.
        if (frameDurationUs <= 0) {
            return;
        }
        this.frameDurationUs = frameDurationUs;
    }

    @Override
    public void setEglContext(EglCore glCore) {
        this.eglContext = glCore;
    }

    @Override
    public void setInputFormat(MediaFormat format) {
        this.inputFormat = format;
    }

    /**
     * Zero-capacity direct buffer shared by all instances as the payload of the end-of-stream
     * sample.
     */
    private static ByteBuffer emptyBuffer =
            ByteBuffer.allocateDirect(0).order(ByteOrder.nativeOrder());

    @Override
    public MediaFormat getOutputFormat() {
        return outputFormat;
    }

    @Override
    public void setFormatListener(Listeners.FormatListener listener) {
        this.formatListener = listener;
    }
}

/*
 * Wraps an Android MediaCodec as a FrameStream that encodes or decodes one audio or video track.
 * setInputFormat, and for decoding optionally setOutputSurface, must come before prepare(), which
 * checks the mime type and format, creates the codec, rejects oversized video, then configures and
 * starts it. Each readFrame() call feeds at most one input buffer, filled by the
 * FrameOutputListener, and drains at most one output buffer into the FrameStream notify methods.
 * finish() sets flushing and repeats step() until it returns false; seekTo() flushes the codec and
 * release() frees it.
 */
package com.jalnelix.android.lib.media.mediakit.codec.frame;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Build;
import android.text.TextUtils;
import android.view.Surface;

import framework.codec.CodecUtils;
import framework.util2.Logger2;
import framework.util2.MediaFormatUtils;

import java.nio.ByteBuffer;

public class HardwareCodecFrame extends FrameStream {

    /**
     * Dequeue timeouts in microseconds: 1000 us means each side of readFrame waits at most about 1
     * ms for a buffer.
     */
    private final static int INPUT_TIMEOUT_US = 1000;
    private final static int OUTPUT_TIMEOUT_US = 1000;

    private CodecType codecType;
    private String mimeType;
    private MediaCodec codec;
    private MediaCodec.BufferInfo bufferInfo;

    private MediaCodecInfo.CodecCapabilities codecCapabilities;

    /**
     * inputEos is set once an end-of-stream input is queued and stops further input dequeues;
     * outputEos is set when output carries end of stream. seekTo and release clear both.
     */
    private boolean inputEos;
    private boolean outputEos;

    private MediaFormat inputFormat;
    private MediaFormat outputFormat;

    private Surface outputSurface;
    private Surface inputSurface;

    /**
     * One FrameBuffer is reused for both input filling and output delivery, so its fields are
     * replaced on every readFrame call.
     */
    private FrameBuffer frameBuffer = new FrameBuffer();

    private FrameOutputListener frameListener;
    private FormatChangeListener formatListener;

    /**
     * True only while finish() runs; readFrame then turns any dequeued input buffer into an
     * end-of-stream buffer.
     */
    private boolean flushing = false;

    public HardwareCodecFrame(CodecType codecType, FrameType frameType, String mimeType) {
        super(frameType);
        this.codecType = codecType;
        this.mimeType = mimeType;
    }

    public void setOutputSurface(Surface outputSurface) {
        // For ENCODE the surface is ignored, so configure receives null as its surface.
        if (codecType == CodecType.ENCODE) {
            return;
        }
        this.outputSurface = outputSurface;
    }

    public MediaCodecInfo.CodecCapabilities getCodecCapabilities() {
        return codecCapabilities;
    }

    public Surface getInputSurface() {
        return inputSurface;
    }

    @Override
    protected boolean prepare() throws Exception {
        bufferInfo = new MediaCodec.BufferInfo();
        if (TextUtils.isEmpty(mimeType)) {
            throw new Exception("codec need mime type");
        }
        if (inputFormat == null) {
            throw new Exception("codec need input format");
        }
        // createCodec selects a codec by mime type and CodecType; null means none is available,
        // which is reported as an error.
        CodecUtils.loadCodecInfos();
        codec = CodecUtils.createCodec(mimeType, codecType);
        if (codec == null) {
            throw new Exception("media codec can not create by " + mimeType);
        }
        codecCapabilities = CodecUtils.getCapabilities(codec.getCodecInfo(), mimeType);
        if (formatListener != null) {
            if (inputFormat == null) {
                inputFormat = new MediaFormat();
                inputFormat.setString(MediaFormat.KEY_MIME, mimeType);
            }
            // The format listener sees the input format before configure uses it.
            formatListener.onFormatChanged(this, inputFormat);
        }
        Logger2.debug("mediacodec input format is " + inputFormat);

        if (frameType == FrameType.VIDEO) {
            if (!MediaFormatUtils.isVideoFormatComplete(inputFormat)) {
                throw new Exception("media codec video input format is not complete");
            }
            int width = MediaFormatUtils.getInt(inputFormat, MediaFormat.KEY_WIDTH);
            int height = MediaFormatUtils.getInt(inputFormat, MediaFormat.KEY_HEIGHT);
            // Below API 21, or if the capability query throws, both bounds stay at
            // Integer.MAX_VALUE and the size check cannot fail.
            int maxWidth = Integer.MAX_VALUE;
            int maxHeight = Integer.MAX_VALUE;
            if (Build.VERSION.SDK_INT >= 21) {
                try {
                    maxWidth = (int) codecCapabilities.getVideoCapabilities().getSupportedWidths().getUpper();
                    maxHeight = (int) codecCapabilities.getVideoCapabilities().getSupportedHeights().getUpper();
                } catch (Exception e) {
                    Logger2.verboseStack(e);
                }
            }
            // Area is compared in double to avoid int overflow and may reach four times the
            // maximum area. With upper bounds of 1920x1088 the limit is 8,355,840 pixels, so
            // 3840x2160 (8,294,400) passes but 4096x2176 (8,912,896) is rejected.
            if ((double) width * height > (double) maxWidth * maxHeight * 4) {
                throw new Exception("media codec " + codec.getCodecInfo().getName() + " not support width or height" + ", width:" + width + " height:" + height + " maxWidth:" + maxWidth + " maxHeight:" + maxHeight);
            }
        } else if (frameType == FrameType.AUDIO) {
            if (!MediaFormatUtils.isAudioFormatComplete(inputFormat)) {
                throw new Exception("media codec audio input format is not complete");
            }
        }
        codec.configure(inputFormat, outputSurface, null, codecType.getFlag());
        if (frameType == FrameType.VIDEO && codecType == CodecType.ENCODE) {
            // MediaCodec requires createInputSurface after configure and before start, so this
            // order cannot be changed.
            inputSurface = codec.createInputSurface();
        }
        codec.start();
        return true;
    }

    @Override
    protected void finish() {
        boolean more = true;
        flushing = true;
        if (codecType == CodecType.ENCODE && frameType == FrameType.VIDEO) {
            try {
                // A surface-fed video encoder takes no input buffers, so end of input has to be
                // signalled on the codec itself.
                codec.signalEndOfInputStream();
            } catch (Exception exp) {
                Logger2.debugStack(exp);
            }
        }
        // Drains until step() returns false, then notifyFinished() runs once the loop ends.
        while (more) {
            more = step();
        }
        flushing = false;
        notifyFinished();
    }

    public void setInputFormat(MediaFormat inputFormat) {
        this.inputFormat = inputFormat;
    }

    public MediaFormat getInputFormat() {
        return inputFormat;
    }

    @Override
    public boolean readFrame() {
        // Input is fed only while a listener exists to supply data; a negative index means no
        // input buffer was free within the timeout, and input is skipped on this call.
        if (inputEos == false && frameListener != null) {
            int index = codec.dequeueInputBuffer(INPUT_TIMEOUT_US);
            Logger2.verbose("frame codec" + getFrameType() + "dequeueInputBuffer" + index);
            if (index >= 0) {
                ByteBuffer buffer = CodecUtils.getInputBuffer(codec, index);
                buffer.clear();
                frameBuffer.reset();
                frameBuffer.setBuffer(buffer);
                // The listener writes the data and sets offset, size, presentationTimeUs and flags
                // on frameBuffer.
                frameListener.onFrame(frameBuffer);
                // END_OF_STREAM is tested as a bit, so it ends input even when combined with other
                // flags. While finishing, any dequeued input buffer is sent as an empty
                // end-of-stream buffer.
                if ((frameBuffer.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0 || flushing) {
                    codec.queueInputBuffer(index, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                    inputEos = true;
                } else if (frameBuffer.size > 0 && frameBuffer.presentationTimeUs >= 0) {
                    Logger2.verbose("frame codec" + getFrameType() + " pts " + frameBuffer.presentationTimeUs + "key frame" + (frameBuffer.flags == MediaCodec.BUFFER_FLAG_KEY_FRAME));
                    codec.queueInputBuffer(index, frameBuffer.offset, frameBuffer.size, frameBuffer.presentationTimeUs, frameBuffer.flags);
                } else {
                    codec.queueInputBuffer(index, 0, 0, 0, 0);
                }
            }
        }

        if (outputEos == false) {
            bufferInfo.set(0, 0, 0, 0);
            int index = codec.dequeueOutputBuffer(bufferInfo, OUTPUT_TIMEOUT_US);
            Logger2.verbose("frame codec" + getFrameType() + "dequeueOutputBuffer" + index);
            // Negative indexes other than a format change, such as try-again, are ignored and
            // still return true so the caller keeps reading.
            if (index >= 0) {
                ByteBuffer buffer = CodecUtils.getOutputBuffer(codec, index);
                if (buffer != null) {
                    // Limits the buffer to the valid region, for example offset 0 and size 4096
                    // gives position 0 and limit 4096.
                    buffer.position(bufferInfo.offset);
                    buffer.limit(bufferInfo.size + bufferInfo.offset);
                }
                boolean validData = bufferInfo.size != 0;
                // Rendering to the surface happens only for buffers with data when a surface was
                // set at configure time.
                boolean render = validData && outputSurface != null;
                frameBuffer.reset();
                frameBuffer.offset = bufferInfo.offset;
                frameBuffer.size = bufferInfo.size;
                frameBuffer.presentationTimeUs = bufferInfo.presentationTimeUs;
                frameBuffer.flags = bufferInfo.flags;
                // Buffers with size 0, such as a bare end-of-stream marker, are not delivered to
                // listeners.
                if (validData) {
                    frameBuffer.setBuffer(buffer);
                    // notifyFrame runs before releaseOutputBuffer because the codec may reuse the
                    // buffer after release; notifyFrameDone follows the release.
                    notifyFrame(frameBuffer);
                }
                if (buffer != null) {
                    buffer.clear();
                }
                codec.releaseOutputBuffer(index, render);
                if (validData) {
                    notifyFrameDone(frameBuffer);
                }

                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    outputEos = true;
                    // Later calls also return false because outputEos stays set until seekTo or
                    // release.
                    return false;
                }
            } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                outputFormat = codec.getOutputFormat();
                Logger2.debug("mediacodec output format is " + outputFormat);
                notifyFormat(outputFormat);
            }

            // True tells the caller more output may follow and it should call again.
            return true;
        }

        return false;
    }

    @Override
    public void seekTo(long seekTimeUs) {
        super.seekTo(seekTimeUs);
        // Before prepare there is no codec, so only the base seek runs. flush() drops all pending
        // input and output, and clearing the flags lets feeding and draining restart.
        if (codec != null) {
            inputEos = false;
            outputEos = false;
            codec.flush();
        }
    }

    @Override
    public MediaFormat getOutputFormat() {
        return outputFormat;
    }

    @Override
    public void release() {
        super.release();

        if (codec != null) {
            // stop() comes before release(), and the fields are then reset so the object can be
            // prepared again.
            codec.stop();
            codec.release();
        }
        if (inputSurface != null) {
            inputSurface.release();
            inputSurface = null;
        }
        codecCapabilities = null;
        codec = null;
        inputEos = false;
        outputEos = false;
        outputSurface = null;
        outputFormat = null;
        inputFormat = null;
    }

    // 按编解码器要求的宽度对齐向上取整，默认按16对齐
    public int alignWidth(int width) {
        // Zero and negative sizes are returned unchanged.
        if (width <= 0) {
            return width;
        }
        int alignment = 16;
        try {
            if (Build.VERSION.SDK_INT >= 21) {
                alignment = codecCapabilities.getVideoCapabilities().getWidthAlignment();
            }
        } catch (Exception e) {
            Logger2.verboseStack(e);
        }
        // Rounds up to a multiple of the alignment: width 1080 with 16 gives ceil(67.5) = 68, so
        // 1088; with an alignment of 2 it stays 1080.
        return (int) Math.ceil((double) width / alignment) * alignment;
    }

    public int alignHeight(int height) {
        // Zero and negative sizes are returned unchanged. As with width, rounding is up to the
        // alignment, defaulting to 16 when no capability is available, so 1080 becomes 1088.
        if (height <= 0) {
            return height;
        }
        int alignment = 16;
        try {
            if (Build.VERSION.SDK_INT >= 21) {
                alignment = codecCapabilities.getVideoCapabilities().getHeightAlignment();
            }
        } catch (Exception e) {
            Logger2.verboseStack(e);
        }
        return (int) Math.ceil((double) height / alignment) * alignment;
    }

    public int getMaxProfileLevel(int profile) {
        // Returns 1 before prepare, and also when the codec lists no level above 1 for the
        // profile.
        if (codecCapabilities == null) {
            return 1;
        }
        int maxLevel = 1;
        // Keeps the largest level value among the entries matching the given profile.
        for (MediaCodecInfo.CodecProfileLevel profileLevel : codecCapabilities.profileLevels) {
            if (profileLevel.profile == profile && profileLevel.level > maxLevel) {
                maxLevel = profileLevel.level;
            }
        }
        return maxLevel;
    }

    public void setFormatListener(FormatChangeListener formatListener) {
        this.formatListener = formatListener;
    }

    public void setFrameListener(FrameOutputListener frameListener) {
        this.frameListener = frameListener;
    }

    /**
     * Called from prepare() with the input format before the codec is configured.
     */
    public interface FormatChangeListener {
        void onFormatChanged(HardwareCodecFrame stream, MediaFormat format);
    }

    /**
     * Called once per free input buffer with a cleared buffer to fill; setting
     * BUFFER_FLAG_END_OF_STREAM in flags ends input.
     */
    public interface FrameOutputListener {
        void onFrame(FrameBuffer frame);
    }
}

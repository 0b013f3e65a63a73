/*
 * Wraps a MediaCodec that encodes or decodes one stream as a frame processor. setInputFormat, and
 * optionally setOutputSurface and the callbacks, must come before initialize2, which creates,
 * checks, configures and starts the codec. Each readFrame step may pull one frame from
 * BufferCallback into a free input buffer, then drains at most one output buffer and dispatches
 * it. finish2 sets draining so the next input becomes end-of-stream, pumps until pump returns
 * false, then dispatches end. onPosition flushes the codec for seeking, and onStop releases the
 * codec and the input surface.
 */
package com.jalnelix.android.lib.media.mediakit.codec.frame;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Build;
import android.text.TextUtils;
import android.view.Surface;

import java.nio.ByteBuffer;

import framework.codec.CodecUtils;
import melrelor.image.MediaFormatUtils;
import melrelor.image.MediaLog;

/**
 * 基于MediaCodec的帧编解码器
 */
public class MediaCodecFrame extends BaseFrameProcessor {

    /**
     * Each dequeue waits at most 1000 µs (1 ms), so one readFrame step returns quickly even when
     * the codec has nothing ready.
     */
    private static final int OUTPUT_TIMEOUT_US = 1000;

    private static final int INPUT_TIMEOUT_US = 1000;

    /**
     * 媒体编解码器
     */
    private MediaCodec codec;
    /**
     * 媒体编解码器类型如h264,h265,mp4,aac等
     */
    private String mimeType;
    /**
     * 编码还是解码
     */
    private CodecType codecType;
    /**
     * 编码时用来写入数据的surface
     */
    private Surface inputSurface;
    /**
     * 相当于渲染的surface ，output（decode 只能）
     */
    private Surface outputSurface;

    /**
     * ${@link BufferCallback}
     */
    private BufferCallback bufferCallback;
    /**
     * ${@link FormatCallback}
     */
    private FormatCallback formatCallback;

    // ********************buffer之间的传递************************
    /**
     * buffer 之间的传递
     */
    private FrameBuffer frameBuffer = new FrameBuffer();
    /**
     * MediaCodec.BufferInfo 输出的信息
     */
    private MediaCodec.BufferInfo bufferInfo;

    // **************format****************
    /**
     * input format 输入的入参
     */
    private MediaFormat inputFormat;
    /**
     * 输出format 输出的媒体的相关信息
     */
    private MediaFormat outputFormat;

    /**
     * 编解码器能力
     */
    private MediaCodecInfo.CodecCapabilities capabilities;

    // *************input output*********************
    /**
     * 是否是最后一帧
     */
    private boolean inputEnded;
    /**
     * 数据是否写到output完成
     */
    private boolean outputEnded;
    /**
     * 是否排空
     */
    private boolean draining = false;

    /**
     * codecType chooses between encoder and decoder and supplies the configure flag; initialize2
     * rejects an empty mimeType.
     */
    public MediaCodecFrame(CodecType codecType, FrameType frameType, String mimeType) {
        super(frameType);
        this.codecType = codecType;
        this.mimeType = mimeType;
    }

    /**
     * Ignored for encoders; it must be set before initialize2 because it is passed to configure
     * there.
     */
    public void setOutputSurface(Surface outputSurface) {
        if (codecType == CodecType.ENCODE) {
            return;
        }
        this.outputSurface = outputSurface;
    }

    public MediaCodecInfo.CodecCapabilities getCapabilities() {
        return capabilities;
    }

    /**
     * 编码提供的surface
     *
     * @return
     */
    public Surface getInputSurface() {
        // Null until initialize2 has run for a video encoder.
        return inputSurface;
    }


    @Override
    protected boolean initialize2() throws Exception {
        bufferInfo = new MediaCodec.BufferInfo();
        if (TextUtils.isEmpty(this.mimeType)) {
            throw new Exception("codec need mime type");
        }
        if (inputFormat == null) {
            throw new Exception("codec need input format");
        }
        CodecUtils.loadCodecInfos();
        //按mime type和codec type创建编解码器
        codec = CodecUtils.createCodec(mimeType, codecType);
        if (codec == null) {
            throw new Exception("media codec can not create by " + mimeType);
        }
        //获取编解码器能力
        capabilities = CodecUtils.getCapabilities(codec.getCodecInfo(), mimeType);
        // The callback receives the same inputFormat object before validation and configure, so
        // any change it makes to that object is what gets checked and configured.
        if (formatCallback != null) {
            if (inputFormat == null) {
                inputFormat = new MediaFormat();
                inputFormat.setString(MediaFormat.KEY_MIME, mimeType);
            }
            formatCallback.onFormatChanged(this, inputFormat);
        }
        MediaLog.debug("mediacodec input format is " + inputFormat);
        if (frameType == FrameType.VIDEO) {
            if (!MediaFormatUtils.isVideoFormat(inputFormat)) {
                throw new Exception("media codec video input format is not complete");
            }
            int width = MediaFormatUtils.getInt(inputFormat, MediaFormat.KEY_WIDTH);
            int height = MediaFormatUtils.getInt(inputFormat, MediaFormat.KEY_HEIGHT);
            // Both limits start unbounded, so the size check cannot fail when the capabilities
            // query is unavailable or throws.
            int wUpper = Integer.MAX_VALUE;
            int hUpper = Integer.MAX_VALUE;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                try {
                    wUpper = capabilities.getVideoCapabilities().getSupportedWidths().getUpper();
                    hUpper = capabilities.getVideoCapabilities().getSupportedHeights().getUpper();
                } catch (Exception e) {
                    MediaLog.warnException(e);
                }
            }
            // Computed in doubles to avoid int overflow. It throws only when the area exceeds four
            // times the maximum width times the maximum height; for example, maximums of 1920×1080
            // allow up to 8,294,400 pixels.
            if ((double) width * height > (double) hUpper * wUpper * 4) {
                throw new Exception("media codec " + codec.getCodecInfo().getName() + " not support width or height, width:" + width + " height:" + height + " maxWidth:" + wUpper + " maxHeight:" + hUpper);
            }
        } else if (frameType == FrameType.AUDIO) {
            if (!MediaFormatUtils.isAudioFormat(inputFormat)) {
                throw new Exception("media codec audio input format is not complete");
            }
        }
        //配置编解码器，解码时可输出到outputSurface
        codec.configure(inputFormat, outputSurface, null, codecType.getFlag());
        // Android requires createInputSurface to be called after configure and before start.
        if (frameType == FrameType.VIDEO && codecType == CodecType.ENCODE) {
            inputSurface = codec.createInputSurface();
        }
        codec.start();
        return true;
    }

    /**
     * 排空编解码器后通知结束
     */
    @Override
    protected void finish2() {
        // While draining, the next input buffer that readFrame obtains is queued as end-of-stream.
        draining = true;
        if (codecType == CodecType.ENCODE && frameType == FrameType.VIDEO) {
            //surface输入的编码需要主动通知输入结束
            try {
                codec.signalEndOfInputStream();
            } catch (Exception e) {
                MediaLog.warnStack(e);
            }
        }
        //一直pump直到输出结束
        while (pump()) {
        }
        // Reset once the loop ends so later steps queue input normally again.
        draining = false;
        dispatchEnd();
    }

    /**
     * 设置intput format
     *
     * @param inputFormat
     */
    public void setInputFormat(MediaFormat inputFormat) {
        this.inputFormat = inputFormat;
    }

    public MediaFormat getInputFormat() {
        return inputFormat;
    }

    /**
     * decode用，
     * encode读取数据送入编码，buffer 输出是编码后的数据
     * decode读取数据送入解码
     *
     * @return
     */
    @Override
    public boolean readFrame() {
        // With no BufferCallback, for example an encoder fed through its input surface, each step
        // only drains output.
        if (!inputEnded) {
            if (bufferCallback != null) {
                //-1 或者 0 <= X <= input buffers.length
                int inputIndex = codec.dequeueInputBuffer(INPUT_TIMEOUT_US);
                MediaLog.verbose("frame codec" + this.getFrameType() + "dequeueInputBuffer" + inputIndex);
                if (inputIndex >= 0) {
                    //buffer有值，用来接收数据
                    ByteBuffer inputBuffer = CodecUtils.getInputBuffer(codec, inputIndex);
                    inputBuffer.clear();
                    //给当前进行写操作前提情况
                    frameBuffer.reset();
                    frameBuffer.setBuffer(inputBuffer);
                    //开始读数据并且已经把inputBuffer包含进来了
                    bufferCallback.onFrame(frameBuffer);
                    //最后一帧
                    if ((frameBuffer.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0 || draining) {
                        //结束时写入数据
                        codec.queueInputBuffer(inputIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                        inputEnded = true;
                    } else if (frameBuffer.size > 0 && frameBuffer.presentationTimeUs >= 0) {
                        //正常数据读取，相当于，读取数据的同时写入到buffer中
                        MediaLog.verbose("frame codec" + this.getFrameType() + " pts " + frameBuffer.presentationTimeUs + "key frame" + (frameBuffer.flags == MediaCodec.BUFFER_FLAG_KEY_FRAME));
                        codec.queueInputBuffer(inputIndex, frameBuffer.offset, frameBuffer.size, frameBuffer.presentationTimeUs, frameBuffer.flags);
                    } else {
                        //没有数据时把空buffer还给codec
                        codec.queueInputBuffer(inputIndex, 0, 0, 0, 0);
                    }
                }
            }
        }
        if (!outputEnded) {
            // Cleared so values from an earlier step cannot leak into this one when no buffer is
            // dequeued.
            bufferInfo.size = 0;
            bufferInfo.presentationTimeUs = 0;
            bufferInfo.flags = 0;
            bufferInfo.offset = 0;
            //-1 or 值为输出缓冲区的dequeueoutputbuffer
            int outputIndex = codec.dequeueOutputBuffer(bufferInfo, OUTPUT_TIMEOUT_US);
            MediaLog.verbose("frame codec" + this.getFrameType() + "dequeueOutputBuffer" + outputIndex);
            if (outputIndex >= 0) {
                //可能有输出
                ByteBuffer outputBuffer = CodecUtils.getOutputBuffer(codec, outputIndex);
                //可以去读outputBuffer
                if (outputBuffer != null) {
                    // Narrows the buffer to the valid bytes; for example, offset 0 and size 4096
                    // give position 0 and limit 4096.
                    outputBuffer.position(bufferInfo.offset);
                    outputBuffer.limit(bufferInfo.size + bufferInfo.offset);
                }
                // Zero-size outputs, such as an end-of-stream marker alone, are released without
                // being dispatched.
                boolean hasBuffer = bufferInfo.size != 0;
                // Data is rendered only when there is data and a surface; the frame then goes to
                // the surface when the buffer is released.
                boolean render = hasBuffer && outputSurface != null;
                //render为true的时候就相当于把codec输出的信息渲染出来了
                //相当于buffer信息的同步
                frameBuffer.reset();
                frameBuffer.offset = bufferInfo.offset;
                frameBuffer.size = bufferInfo.size;
                frameBuffer.presentationTimeUs = bufferInfo.presentationTimeUs;
                frameBuffer.flags = bufferInfo.flags;
                // Input listeners run before the buffer is cleared and released. Output listeners
                // run after both steps, with the same metadata.
                if (hasBuffer) {
                    frameBuffer.setBuffer(outputBuffer);
                    dispatchInputBuffer(frameBuffer);
                }
                if (outputBuffer != null) {
                    outputBuffer.clear();
                }
                //输出完成，告诉codec（outputBuffer ,render），编解码就会处理数据
                codec.releaseOutputBuffer(outputIndex, render);
                if (hasBuffer) {
                    dispatchOutputBuffer(frameBuffer);
                }
                // End of stream on output returns false, which stops the drain loop in finish2.
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    outputEnded = true;
                    return false;
                }
            } else if (outputIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                // Cached for getOutputFormat and passed to format listeners.
                outputFormat = codec.getOutputFormat();
                MediaLog.debug("mediacodec output format is " + outputFormat);
                this.dispatchFormat(outputFormat);
            }
            // True while output has not ended, even when this step dequeued nothing.
            return true;
        }
        return false;
    }

    @Override
    public void onPosition(long position) {
        super.onPosition(position);
        // flush discards every queued buffer, and both end flags are cleared so a seek after
        // end-of-stream restarts input and output.
        if (codec != null) {
            inputEnded = false;
            outputEnded = false;
            codec.flush();
        }
    }

    @Override
    public MediaFormat getOutputFormat() {
        // Null until the codec reports a format change.
        return outputFormat;
    }

    @Override
    public void onStop() {
        super.onStop();
        if (codec != null) {
            codec.stop();
            codec.release();
        }
        if(inputSurface != null){
            inputSurface.release();
            inputSurface = null;
        }
        capabilities = null;
        codec = null;
        inputEnded = false;
        outputEnded = false;
        outputSurface = null;
        outputFormat = null;
        inputFormat = null;
    }

    /**
     * Rounds up to the codec's width alignment; for example, 1000 with an alignment of 16 gives
     * ceil(62.5)=63, times 16 = 1008. Values of 0 or less are returned unchanged, and 16 is used
     * when the capability query fails.
     */
    public int alignWidth(int width) {
        if (width <= 0) {
            return width;
        }
        int wa = 16;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                wa = capabilities.getVideoCapabilities().getWidthAlignment();
            }
        } catch (Exception e) {
            MediaLog.warnException(e);
        }
        return (int) Math.ceil(width / (double) wa) * wa;
    }

    /**
     * Same rounding for height; for example, 1080 with an alignment of 16 gives 68×16 = 1088.
     */
    public int alignHeight(int height) {
        if (height <= 0) {
            return height;
        }
        int ha = 16;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                ha = capabilities.getVideoCapabilities().getHeightAlignment();
            }
        } catch (Exception e) {
            MediaLog.warnException(e);
        }
        return (int) Math.ceil(height / (double) ha) * ha;
    }

    /**
     * Returns the highest level among capability entries for this profile, and never less than 1.
     * For example, entries with levels 8 and 256 give 256, and no matching entry gives 1.
     */
    public int getMaxLevel(int profile) {
        if (capabilities == null) {
            return 1;
        }
        int maxLevel = 1;
        for (MediaCodecInfo.CodecProfileLevel pv : capabilities.profileLevels) {
            if (pv.profile == profile && pv.level > maxLevel) {
                maxLevel = pv.level;
            }
        }
        return maxLevel;
    }

    /**
     * Has the same effect as setFormatCallback: it replaces the format callback.
     */
    public void addBufferListener(FormatCallback formatCallback) {
        this.formatCallback = formatCallback;
    }

    public void setFormatCallback(FormatCallback callback) {
        this.formatCallback = callback;
    }

    public void setBufferCallback(BufferCallback callback) {
        this.bufferCallback = callback;
    }

    /**
     * Called once in initialize2 with the input format, before it is validated and configured.
     */
    public interface FormatCallback {

        void onFormatChanged(MediaCodecFrame codec, MediaFormat format);
    }

    /**
     * onFrame fills the given buffer and sets its size, pts and flags. Setting the end-of-stream
     * flag ends input.
     */
    public interface BufferCallback {
        /**
         * decode 读取数据，encode写入数据
         *
         * @param bufferBean
         */
        void onFrame(FrameBuffer bufferBean);
    }

}

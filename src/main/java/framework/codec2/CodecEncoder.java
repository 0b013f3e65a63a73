package framework.codec2;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.view.Surface;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;

/**
 * A video encoder fed through its input surface and drained from one thread: drainOutput collects
 * the ready output buffers, which the caller reads by index and hands back with
 * releaseOutputBuffer. getState returns 8 once end of stream has come out.
 */
public class CodecEncoder {
    public static final int STATE_IDLE = 1;
    public static final int STATE_RUNNING = 4;
    public static final int STATE_END = 8;
    public static final int STATE_RELEASED = 16;
    private static final long TIMEOUT_US = 10000;
    private static final float BITS_PER_PIXEL = 0.25f;

    private MediaCodec codec;
    private MediaFormat format;
    private Surface inputSurface;
    private CodecController.OutputFormatListener formatListener;
    private final Queue<Integer> outputIndexes = new LinkedList<>();
    private final Map<Integer, MediaCodec.BufferInfo> outputInfos = new HashMap<>();
    private int state = STATE_IDLE;

    /** Fills in what a surface encoder needs and the format leaves out: colour format and bit rate. */
    public void configure(MediaFormat format) {
        if (!format.containsKey(MediaFormat.KEY_COLOR_FORMAT)) {
            format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        }
        if (!format.containsKey(MediaFormat.KEY_BIT_RATE)) {
            int frameRate = format.containsKey(MediaFormat.KEY_FRAME_RATE) ? format.getInteger(MediaFormat.KEY_FRAME_RATE) : 30;
            format.setInteger(MediaFormat.KEY_BIT_RATE, (int) (format.getInteger(MediaFormat.KEY_WIDTH)
                    * format.getInteger(MediaFormat.KEY_HEIGHT) * frameRate * BITS_PER_PIXEL));
        }
        if (!format.containsKey(MediaFormat.KEY_I_FRAME_INTERVAL)) {
            format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
        }
        this.format = format;
    }

    public void setOutputFormatListener(CodecController.OutputFormatListener listener) {
        this.formatListener = listener;
    }

    public void start() throws IOException {
        codec = MediaCodec.createEncoderByType(format.getString(MediaFormat.KEY_MIME));
        codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        inputSurface = codec.createInputSurface();
        codec.start();
        state = STATE_RUNNING;
    }

    public Surface getInputSurface() {
        return inputSurface;
    }

    public void signalEndOfInputStream() {
        if (state == STATE_RUNNING) {
            codec.signalEndOfInputStream();
        }
    }

    /** Takes every output buffer the codec has ready. */
    public void drainOutput() {
        while (state == STATE_RUNNING) {
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            int index = codec.dequeueOutputBuffer(info, TIMEOUT_US);
            if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                if (formatListener != null) {
                    formatListener.onFormatChanged(codec.getOutputFormat());
                }
            } else if (index >= 0) {
                boolean end = (info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
                if (info.size > 0 && (info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0) {
                    outputIndexes.offer(index);
                    outputInfos.put(index, info);
                } else {
                    codec.releaseOutputBuffer(index, false);
                }
                if (end) {
                    state = STATE_END;
                }
            } else if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                return;
            }
        }
    }

    public Queue<Integer> getOutputBufferIndexes() {
        return outputIndexes;
    }

    public ByteBuffer getOutputBuffer(int index) {
        return codec.getOutputBuffer(index);
    }

    public MediaCodec.BufferInfo getOutputBufferInfo(int index) {
        return outputInfos.get(index);
    }

    public void releaseOutputBuffer(int index) {
        outputIndexes.remove(index);
        outputInfos.remove(index);
        codec.releaseOutputBuffer(index, false);
    }

    public int getState() {
        return state;
    }

    public void release() {
        if (codec != null && state != STATE_RELEASED) {
            try {
                codec.stop();
            } finally {
                codec.release();
            }
            if (inputSurface != null) {
                inputSurface.release();
            }
        }
        state = STATE_RELEASED;
    }
}

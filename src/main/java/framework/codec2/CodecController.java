/*
 * Contract for a codec wrapper: lifecycle (start, stop, release, state), the input format and
 * input buffers addressed by index, the output side with buffer release, and a listener for output
 * format changes. It also holds the mode, type and buffer-flag constants.
 */
package framework.codec2;

import android.media.MediaCodec;
import android.media.MediaFormat;

import java.nio.ByteBuffer;
import java.util.Queue;

public interface CodecController {
    int MODE_SYNC = 1;
    int MODE_ASYNC = 2;
    int TYPE_INPUT = 1;
    int TYPE_OUTPUT = 2;
    int FLAG_END_OF_STREAM = MediaCodec.BUFFER_FLAG_END_OF_STREAM;
    int FLAG_CONFIG = 8;
    int FLAG_KEY_FRAME = 16;

    /**
     * These match the key names MediaFormat uses for codec-specific data buffers.
     */
    String CSD0_KEY = "csd-0";
    String CSD1_KEY = "csd-1";

    String getName();

    void setFormatListener(OutputFormatListener formatListener);

    void start();

    void stop();

    void release();

    int getState();

    void setFormat(MediaFormat format);

    void queueInputBuffer(int index);

    ByteBuffer getInputBuffer(int index);

    MediaCodec.BufferInfo getInputBufferInfo(int index);

    MediaFormat getInputFormat();

    Queue<Integer> getAvailableInputs();

    boolean isInputDone();

    void releaseOutput(int index, boolean render);

    ByteBuffer getOutputBuffer(int index);

    MediaCodec.BufferInfo getOutputBufferInfo(int index);

    void releaseOutputBuffer(int index);

    MediaFormat getOutputFormat();

    boolean isOutputDone();

    Queue<Integer> getAvailableOutputs();

    interface OutputFormatListener {
        void onFormatChanged(MediaFormat format);
    }
}

/*
 * Contract for one codec worker: its name, input and output formats, lifecycle (start, stop,
 * release) and end-of-stream state. It gives buffer access by index, with queues of input and
 * output indexes ready for use, and a listener for output format changes.
 */
package melrelor.codec2;

import android.media.MediaCodec;
import android.media.MediaFormat;

import java.nio.ByteBuffer;
import java.util.Queue;

/**
 * codec 转化worker
 */
public interface MediaCodecChannel {

    int KEY_FRAME_FLAG = MediaCodec.BUFFER_FLAG_SYNC_FRAME;
    int CODEC_CONFIG_FLAG = MediaCodec.BUFFER_FLAG_CODEC_CONFIG;
    /**
     * Codec type values are separate bits, 1 and 2; codec selection compares against ENCODER_TYPE.
     */
    int DECODER_TYPE = 1;
    int ENCODER_TYPE = 1 << 1;

    int END_OF_STREAM_FLAG = MediaCodec.BUFFER_FLAG_END_OF_STREAM;
    int PARTIAL_FRAME_FLAG = MediaCodec.BUFFER_FLAG_PARTIAL_FRAME ;
    /**
     * Bit 4 (value 16), distinct from the four MediaCodec flag values aliased above.
     */
    int PARTIAL_FLAG_EXT =  1 << 4 ;


    String CSD0_KEY = "csd-0";
    String CSD1_KEY = "csd-1";

    String getName();

    void setOutputFormat(MediaFormat mediaFormat);

    MediaFormat getOutputFormat();

    MediaFormat getInputFormat();

    void start();

    Queue<Integer> getAvailableOutputIndexes();

    Queue<Integer> getAvailableInputIndexes();

    boolean isOutputEos();

    boolean isInputEos();

    void stopCodec();

    void releaseCodec();

    int getTrackIndex();

    void setOutputFormatListener(OutputFormatListener outputFormatListener);

    MediaCodec.BufferInfo getOutputBufferInfo(int index);

    ByteBuffer getInputBuffer(int index);

    void releaseOutputBuffer(int index, boolean render);

    MediaCodec.BufferInfo getInputBufferInfo(int index);

    void freeBuffer(int index);

    void releaseOutputIndex(int index);

    ByteBuffer getOutputBuffer(int index);

    interface OutputFormatListener {

        void onOutputFormatChanged(MediaFormat format);

    }

}

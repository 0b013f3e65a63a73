package melrelor.decode2;

import android.media.MediaCodec;
import android.media.MediaFormat;

import java.nio.ByteBuffer;
import java.util.LinkedList;
import java.util.Queue;

import melrelor.image.MediaLog;

/**
 * Encodes queued PCM buffers with a MediaCodec encoder of the given format. Each buffer is released
 * once the codec has taken all of its bytes, and the BufferConsumedListener is told. Encoded
 * output goes to the Listener as OutputFrame2s. Driven from one thread through pump().
 */
public class AudioEncoder extends MediaDecoder<AudioBuffer> {
    private static final long TIMEOUT_US = 2000;

    private final MediaFormat format;
    private final Queue<AudioBuffer> pending = new LinkedList<>();
    private MediaCodec codec;
    private BufferConsumedListener bufferConsumedListener;
    private int consumedCount;
    /** Bytes of the head buffer already handed to the codec. */
    private int headOffset;
    private boolean endRequested, inputEos, outputEos;
    private long presentationUs;

    public AudioEncoder(MediaFormat format) {
        this.format = format;
    }

    public void setBufferConsumedListener(BufferConsumedListener listener) {
        this.bufferConsumedListener = listener;
    }

    @Override
    protected boolean onPrepare() {
        try {
            codec = MediaCodec.createEncoderByType(format.getString(MediaFormat.KEY_MIME));
            codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            return true;
        } catch (Exception e) {
            MediaLog.error(e);
            return false;
        }
    }

    @Override
    protected void onStart() {
        codec.start();
    }

    @Override
    protected void onStartOnce() {
    }

    @Override
    protected void onFinish() {
        try {
            codec.stop();
        } catch (Exception e) {
            MediaLog.error(e);
        }
        codec.release();
        for (AudioBuffer buffer : pending) {
            buffer.release();
        }
        pending.clear();
    }

    /** Takes ownership of the buffer; it is released once encoded, or when the encoder stops. */
    @Override
    public void queue(AudioBuffer buffer) {
        if (buffer != null) {
            pending.offer(buffer);
        }
    }

    /** No more input: end of stream goes to the codec once the queued buffers are in. */
    public void signalEnd() {
        endRequested = true;
    }

    public boolean isDrained() {
        return outputEos || !isActive();
    }

    public void release() {
        stop();
    }

    @Override
    public boolean hasOutput() {
        return outputEos;
    }

    @Override
    protected void onPump() {
        feedInput();
        drainOutput();
    }

    private void feedInput() {
        while (!inputEos && (!pending.isEmpty() || endRequested)) {
            int index = codec.dequeueInputBuffer(TIMEOUT_US);
            if (index < 0) {
                return;
            }
            AudioBuffer head = pending.peek();
            if (head == null) {
                codec.queueInputBuffer(index, 0, 0, presentationUs, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                inputEos = true;
                return;
            }
            ByteBuffer in = codec.getInputBuffer(index);
            in.clear();
            ByteBuffer src = head.getBuffer().duplicate();
            src.position(head.getOffset() + headOffset);
            src.limit(head.getOffset() + head.getLength());
            int size = Math.min(src.remaining(), in.remaining());
            src.limit(src.position() + size);
            in.put(src);
            long timeUs = head.getMicros() + bytesToUs(headOffset);
            codec.queueInputBuffer(index, 0, size, timeUs, 0);
            headOffset += size;
            presentationUs = timeUs + bytesToUs(size);
            if (headOffset >= head.getLength()) {
                pending.poll();
                head.release();
                headOffset = 0;
                if (bufferConsumedListener != null) {
                    bufferConsumedListener.onBufferConsumed(consumedCount++);
                }
            }
        }
    }

    private long bytesToUs(int bytes) {
        int frameBytes = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT) * 2;
        if (format.containsKey(MediaFormat.KEY_PCM_ENCODING)) {
            frameBytes = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT)
                    * AudioFrame.bytesPerSample(format.getInteger(MediaFormat.KEY_PCM_ENCODING));
        }
        return bytes / frameBytes * 1000000L / format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
    }

    private void drainOutput() {
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        while (!outputEos) {
            int index = codec.dequeueOutputBuffer(info, TIMEOUT_US);
            if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                notifyFormat(codec.getOutputFormat());
            } else if (index >= 0) {
                if (info.size > 0 && (info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0) {
                    OutputFrame2 frame = OutputFrame2.obtain(info.size);
                    frame.copyFrom(codec.getOutputBuffer(index), info);
                    notifyFrame(frame);
                }
                codec.releaseOutputBuffer(index, false);
                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    outputEos = true;
                }
            } else if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                return;
            }
        }
    }

    public interface BufferConsumedListener {
        void onBufferConsumed(int index);
    }
}

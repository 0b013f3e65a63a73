package melrelor.decode2;

import android.media.AudioFormat;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * One step of PCM audio: the bytes from offset to offset + length of a buffer whose room is fixed
 * at creation.
 */
public class AudioFrame extends TimedResource {
    protected ByteBuffer buffer;
    protected int offset;
    protected int length;
    protected int capacity;

    protected AudioFrame() {
    }

    public AudioFrame(int capacity) {
        this.capacity = capacity;
        this.buffer = ByteBuffer.allocateDirect(capacity).order(ByteOrder.nativeOrder());
    }

    public ByteBuffer getBuffer() {
        return buffer;
    }

    public int getOffset() {
        return offset;
    }

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public int getCapacity() {
        return capacity;
    }

    static int bytesPerSample(int encoding) {
        switch (encoding) {
            case AudioFormat.ENCODING_PCM_8BIT:
                return 1;
            case AudioFormat.ENCODING_PCM_32BIT:
            case AudioFormat.ENCODING_PCM_FLOAT:
                return 4;
            default:
                return 2;
        }
    }

    /** Reads the sample at an absolute byte position as -1..1. */
    static float readSample(ByteBuffer b, int pos, int encoding) {
        switch (encoding) {
            case AudioFormat.ENCODING_PCM_8BIT:
                return ((b.get(pos) & 0xFF) - 128) / 128f;
            case AudioFormat.ENCODING_PCM_32BIT:
                return b.getInt(pos) / (float) Integer.MAX_VALUE;
            case AudioFormat.ENCODING_PCM_FLOAT:
                return b.getFloat(pos);
            default:
                return b.getShort(pos) / 32768f;
        }
    }

    /** Writes a sample, clamped to -1..1, at an absolute byte position. */
    static void writeSample(ByteBuffer b, int pos, int encoding, float value) {
        float v = Math.max(-1f, Math.min(1f, value));
        switch (encoding) {
            case AudioFormat.ENCODING_PCM_8BIT:
                b.put(pos, (byte) (Math.round(v * 127) + 128));
                break;
            case AudioFormat.ENCODING_PCM_32BIT:
                b.putInt(pos, (int) (v * Integer.MAX_VALUE));
                break;
            case AudioFormat.ENCODING_PCM_FLOAT:
                b.putFloat(pos, v);
                break;
            default:
                b.putShort(pos, (short) Math.round(v * 32767));
        }
    }
}

package com.jalnelix.android.lib.media.mediakit.codec.frame;

import java.nio.ByteBuffer;

/**
 * One sample passed between an extractor, a codec and a muxer: the bytes (offset and size in the
 * buffer), the presentation time in microseconds and the MediaCodec buffer flags.
 */
public class FrameBuffer {
    public int offset;
    public int size;
    public long presentationTimeUs;
    public int flags;
    private ByteBuffer buffer;

    public ByteBuffer getBuffer() {
        return buffer;
    }

    public void setBuffer(ByteBuffer buffer) {
        this.buffer = buffer;
    }

    /** Empties the sample before it is filled again. */
    public void reset() {
        offset = 0;
        size = 0;
        presentationTimeUs = 0;
        flags = 0;
        buffer = null;
    }
}

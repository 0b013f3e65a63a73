// Stand-in for AndroidLame (com.naman14.androidlame), whose native LAME MP3 encoder no registry serves and which can't
// load on this host: the encoder takes the PCM it is given and writes no MP3 frames (every call returns 0 bytes).
package com.naman14.androidlame;

public class AndroidLame {
    private final LameBuilder settings;
    private boolean closed;

    AndroidLame(LameBuilder settings) {
        this.settings = settings;
    }

    /** Encodes samples of the left and right channels into mp3Buffer; the count of bytes written. */
    public int a(short[] left, short[] right, int samples, byte[] mp3Buffer) {
        if (closed) {
            throw new IllegalStateException("encoder closed");
        }
        return 0;
    }

    /** Flushes what is left into mp3Buffer; the count of bytes written. */
    public int a(byte[] mp3Buffer) {
        return 0;
    }

    public void close() {
        closed = true;
    }
}

// Stand-in for AndroidLame's builder (com.naman14.androidlame, a native MP3 encoder no registry serves), under the
// short names the app calls: a(int) input sample rate, b(int) output sample rate, c(int) output channels... as set.
package com.naman14.androidlame;

public class LameBuilder {
    int inSampleRate;
    int outSampleRate;
    int outChannels;
    int outBitrate;
    int quality;

    /** Encoding quality (0 best). */
    public LameBuilder a(int quality) {
        this.quality = quality;
        return this;
    }

    /** Sample rate of the PCM fed in. */
    public LameBuilder b(int inSampleRate) {
        this.inSampleRate = inSampleRate;
        return this;
    }

    /** Sample rate of the MP3 written. */
    public LameBuilder c(int outSampleRate) {
        this.outSampleRate = outSampleRate;
        return this;
    }

    /** Bit rate of the MP3 written, in kbit/s. */
    public LameBuilder d(int outBitrate) {
        this.outBitrate = outBitrate;
        return this;
    }

    /** Channels of the MP3 written. */
    public LameBuilder e(int outChannels) {
        this.outChannels = outChannels;
        return this;
    }

    /** The encoder. */
    public AndroidLame a() {
        return new AndroidLame(this);
    }
}

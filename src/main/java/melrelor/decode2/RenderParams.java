package melrelor.decode2;

import android.media.AudioFormat;

/**
 * Output format of the timeline's audio: PCM sample rate, channel count and bit depth, and the
 * length of one render step in milliseconds. Immutable; made through {@link Builder}.
 */
public class RenderParams {
    private final int sampleRate;
    private final int channelCount;
    private final int bitDepth;
    private final int stepSize;

    private RenderParams(Builder builder) {
        this.sampleRate = builder.sampleRate;
        this.channelCount = builder.channelCount;
        this.bitDepth = builder.bitDepth;
        this.stepSize = builder.stepSize;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public int getChannelCount() {
        return channelCount;
    }

    public int getBitDepth() {
        return bitDepth;
    }

    /** Milliseconds of audio per render step. */
    public int getStepSize() {
        return stepSize;
    }

    /** Channel mask for an AudioTrack of this format. */
    public int getChannelConfig() {
        return channelCount == 1 ? AudioFormat.CHANNEL_OUT_MONO : AudioFormat.CHANNEL_OUT_STEREO;
    }

    /** AudioFormat encoding for the bit depth: 8, 16 or 32 bit integer PCM. */
    public int getEncoding() {
        switch (bitDepth) {
            case 8:
                return AudioFormat.ENCODING_PCM_8BIT;
            case 32:
                return AudioFormat.ENCODING_PCM_32BIT;
            default:
                return AudioFormat.ENCODING_PCM_16BIT;
        }
    }

    /** Bytes of one render step: 20 ms of 44100 Hz 16-bit stereo gives 882 * 4 = 3528. */
    public int getSource() {
        return sampleRate * stepSize / 1000 * channelCount * (bitDepth / 8);
    }

    public AudioFormat getFormat() {
        return new AudioFormat.Builder()
                .setSampleRate(sampleRate)
                .setChannelMask(getChannelConfig())
                .setEncoding(getEncoding())
                .build();
    }

    public static final class Builder {
        private int sampleRate = 44100;
        private int channelCount = 2;
        private int bitDepth = 16;
        private int stepSize = 20;

        public Builder setSampleRate(int sampleRate) {
            this.sampleRate = sampleRate;
            return this;
        }

        public Builder setChannelCount(int channelCount) {
            this.channelCount = channelCount;
            return this;
        }

        public Builder setBitDepth(int bitDepth) {
            this.bitDepth = bitDepth;
            return this;
        }

        public Builder setStepSize(int stepSize) {
            this.stepSize = stepSize;
            return this;
        }

        public RenderParams build() {
            return new RenderParams(this);
        }
    }
}

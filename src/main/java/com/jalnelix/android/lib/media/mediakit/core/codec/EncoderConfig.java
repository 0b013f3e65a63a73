package com.jalnelix.android.lib.media.mediakit.core.codec;

/**
 * Format of a video encoder: mime type, frame rate and frame size, set through the Builder.
 */
public class EncoderConfig extends DecoderConfig {

    public static class Builder {
        private final EncoderConfig config = new EncoderConfig();

        public Builder setMimeType(String mimeType) {
            config.mimeType = mimeType;
            return this;
        }

        public Builder setFrameRate(int frameRate) {
            config.frameRate = frameRate;
            return this;
        }

        public Builder setWidth(int width) {
            config.width = width;
            return this;
        }

        public Builder setHeight(int height) {
            config.height = height;
            return this;
        }

        public EncoderConfig build() {
            return config;
        }
    }

    // Audio stream of an audio codec, set through EncoderConfigBuilder.
    protected int sampleRate;
    protected int channelCount;
    protected int bitrate;
    protected int codecProfile;
    protected int bitDepth = 16;
    protected int pcmEncoding;
    protected int maxInputSize;

    public int getSampleRate() {
        return sampleRate;
    }

    public int getChannelCount() {
        return channelCount;
    }

    public int getBitrate() {
        return bitrate;
    }

    public int getCodecProfile() {
        return codecProfile;
    }

    public int getBitDepth() {
        return bitDepth;
    }

    public int getPcmEncoding() {
        return pcmEncoding;
    }

    public int getMaxInputSize() {
        return maxInputSize;
    }

    /** Format of an AAC audio codec (the mime type unless set otherwise). */
    public static class EncoderConfigBuilder {
        private final EncoderConfig config = new EncoderConfig();

        public EncoderConfigBuilder() {
            config.mimeType = "audio/mp4a-latm";
        }

        public EncoderConfigBuilder setMimeType(String mimeType) {
            config.mimeType = mimeType;
            return this;
        }

        public EncoderConfigBuilder setSampleRate(int sampleRate) {
            config.sampleRate = sampleRate;
            return this;
        }

        public EncoderConfigBuilder setChannelCount(int channelCount) {
            config.channelCount = channelCount;
            return this;
        }

        public EncoderConfigBuilder setBitrate(int bitrate) {
            config.bitrate = bitrate;
            return this;
        }

        public EncoderConfigBuilder setCodecProfile(int codecProfile) {
            config.codecProfile = codecProfile;
            return this;
        }

        public EncoderConfigBuilder setBitDepth(int bitDepth) {
            config.bitDepth = bitDepth;
            return this;
        }

        public EncoderConfigBuilder setPcmEncoding(int pcmEncoding) {
            config.pcmEncoding = pcmEncoding;
            return this;
        }

        public EncoderConfigBuilder setMaxInputSize(int maxInputSize) {
            config.maxInputSize = maxInputSize;
            return this;
        }

        public EncoderConfig build() {
            return config;
        }
    }
}

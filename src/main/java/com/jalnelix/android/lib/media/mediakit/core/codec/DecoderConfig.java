package com.jalnelix.android.lib.media.mediakit.core.codec;

/**
 * Video options of a renderer or exporter: the frame rate, and for the surface codec that
 * VideoDecoder drives, the mime type and frame size (set through EncoderConfig.Builder).
 */
public class DecoderConfig extends VideoConfig {

    public static class Builder {
        private final DecoderConfig config = new DecoderConfig();

        public Builder setFrameRate(int frameRate) {
            config.frameRate = frameRate;
            return this;
        }

        public DecoderConfig build() {
            return config;
        }
    }
}

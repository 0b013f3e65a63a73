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
}

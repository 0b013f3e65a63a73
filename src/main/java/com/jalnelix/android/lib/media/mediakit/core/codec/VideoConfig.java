package com.jalnelix.android.lib.media.mediakit.core.codec;

import android.view.Surface;

/**
 * A video codec's format: frame size, rotation, the codec-specific data of the stream and the
 * surface it draws to or reads from.
 */
public class VideoConfig extends CodecConfig {

    protected int width;
    protected int height;
    protected int rotation;
    protected int frameRate;
    protected byte[] csd0;
    protected byte[] csd1;
    protected Surface surface;

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getRotation() {
        return rotation;
    }

    public int getFrameRate() {
        return frameRate;
    }

    public byte[] getCsd0() {
        return csd0;
    }

    public byte[] getCsd1() {
        return csd1;
    }

    public Surface getSurface() {
        return surface;
    }

    /** Builds the format of a video decoder that draws to a surface. */
    public static class Builder {
        private final VideoConfig config = new VideoConfig();

        public Builder setMimeType(String mimeType) {
            config.mimeType = mimeType;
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

        public Builder setRotation(int rotation) {
            config.rotation = rotation;
            return this;
        }

        public Builder setSurface(Surface surface) {
            config.surface = surface;
            return this;
        }

        public Builder setCsd0(byte[] csd0) {
            config.csd0 = csd0;
            return this;
        }

        public Builder setCsd1(byte[] csd1) {
            config.csd1 = csd1;
            return this;
        }

        public VideoConfig build() {
            return config;
        }
    }
}

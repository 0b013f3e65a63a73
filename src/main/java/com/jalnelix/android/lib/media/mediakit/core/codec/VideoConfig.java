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
}

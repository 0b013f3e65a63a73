package com.jalnelix.android.lib.media.mediakit.gpuimage;

/**
 * A mutable width and height in pixels; a size with either side not positive is empty.
 */
public class FrameSize {
    private int width;
    private int height;

    public FrameSize() {
    }

    public FrameSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public boolean isEmpty() {
        return width <= 0 || height <= 0;
    }

    public void copyFrom(FrameSize other) {
        width = other == null ? 0 : other.width;
        height = other == null ? 0 : other.height;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof FrameSize && ((FrameSize) o).width == width && ((FrameSize) o).height == height;
    }

    @Override
    public int hashCode() {
        return 31 * width + height;
    }
}

package com.jalnelix.android.lib.imagecompress.base.request;

/**
 * What the last compression pass gave: its size in bytes and the image's size.
 */
public class PreCompressInfo {

    private final long compressFileSize;
    private final int width;
    private final int height;

    public PreCompressInfo(long compressFileSize, int width, int height) {
        this.compressFileSize = compressFileSize;
        this.width = width;
        this.height = height;
    }

    public long getCompressFileSize() {
        return compressFileSize;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}

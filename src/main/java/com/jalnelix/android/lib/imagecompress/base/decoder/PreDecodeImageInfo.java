package com.jalnelix.android.lib.imagecompress.base.decoder;

import android.graphics.Bitmap;

/**
 * What a decoder learned from an image's header: its size, orientation, and the sample size and
 * pixel config it will decode with; getSize is the memory the decoded pixels take.
 */
public class PreDecodeImageInfo {

    private final int width;
    private final int height;
    private final int sampleSize;
    private final int rotation;
    private final Bitmap.Config config;

    public PreDecodeImageInfo(int width, int height, int sampleSize, int rotation, Bitmap.Config config) {
        this.width = width;
        this.height = height;
        this.sampleSize = Math.max(1, sampleSize);
        this.rotation = rotation;
        this.config = config;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getSampleSize() {
        return sampleSize;
    }

    public int getRotation() {
        return rotation;
    }

    public Bitmap.Config getConfig() {
        return config;
    }

    public long getSize() {
        long w = (width + sampleSize - 1) / sampleSize;
        long h = (height + sampleSize - 1) / sampleSize;
        int bytesPerPixel = config == Bitmap.Config.RGB_565 ? 2 : 4;
        return w * h * bytesPerPixel;
    }
}

package com.jalnelix.android.lib.imagecompress.base.request;

import com.jalnelix.android.lib.imagecompress.base.format.ImageFormat;

/**
 * Limits of a compressed image: largest width, height and pixel area, largest file size, how the
 * size limits apply (scaleStrategy) and whether the picture is turned upright from its EXIF
 * orientation. When a pass comes out larger than maxFileSize, getNextCompressOptions gives the
 * options of the next pass (here: 80% of the last pass's size), or null to stop.
 *
 * scaleStrategy 0 (default): width and height each within their limit; 1: the longer side within
 * the larger limit (an image size limit for either orientation); 2: only whole power-of-two
 * reductions, taken while decoding.
 */
public class CompressOptions implements Cloneable {

    public static final int SCALE_FIT = 0;
    public static final int SCALE_LONG_EDGE = 1;
    public static final int SCALE_SAMPLE_ONLY = 2;
    private static final float STEP_SCALE = 0.8f;
    private static final int MIN_EDGE = 100;

    private int maxWidth;
    private int maxHeight;
    private float maxArea;
    private long maxFileSize;
    private int scaleStrategy;
    private boolean autoRotate;

    public CompressOptions(Builder builder) {
        this.maxWidth = builder.maxWidth;
        this.maxHeight = builder.maxHeight;
        this.maxArea = builder.maxArea;
        this.maxFileSize = builder.maxFileSize;
        this.scaleStrategy = builder.scaleStrategy;
        this.autoRotate = builder.autoRotate;
    }

    public CompressOptions(CompressOptions options) {
        updateFromSuper(options);
    }

    protected void updateFromSuper(CompressOptions options) {
        this.maxWidth = options.maxWidth;
        this.maxHeight = options.maxHeight;
        this.maxArea = options.maxArea;
        this.maxFileSize = options.maxFileSize;
        this.scaleStrategy = options.scaleStrategy;
        this.autoRotate = options.autoRotate;
    }

    /** The output format for a source of the given format: the source's own when it can be written, else JPEG. */
    public ImageFormat getCompressFormat(ImageFormat imageFormat) {
        if (imageFormat == ImageFormat.PNG || imageFormat == ImageFormat.WEBP || imageFormat == ImageFormat.JPEG) {
            return imageFormat;
        }
        return ImageFormat.JPEG;
    }

    /**
     * The scale (at most 1) that brings a width x height image within the limits.
     */
    public float computeScale(int width, int height) {
        if (width <= 0 || height <= 0) {
            return 1f;
        }
        float scale = 1f;
        if (scaleStrategy == SCALE_LONG_EDGE) {
            int maxEdge = Math.max(maxWidth, maxHeight);
            scale = Math.min(scale, (float) maxEdge / Math.max(width, height));
        } else {
            scale = Math.min(scale, (float) maxWidth / width);
            scale = Math.min(scale, (float) maxHeight / height);
        }
        if (maxArea > 0 && (float) width * height > maxArea) {
            scale = Math.min(scale, (float) Math.sqrt(maxArea / ((float) width * height)));
        }
        return scale;
    }

    /**
     * Next pass when the last one was too large: the limits shrink to 80% of its size, down to 100
     * pixels on the longer side; null when it was small enough or can't shrink further.
     */
    public CompressOptions getNextCompressOptions(PreCompressInfo preCompressInfo) {
        if (preCompressInfo.getCompressFileSize() <= 0 || preCompressInfo.getCompressFileSize() <= maxFileSize) {
            return null;
        }
        int width = (int) (preCompressInfo.getWidth() * STEP_SCALE);
        int height = (int) (preCompressInfo.getHeight() * STEP_SCALE);
        if (Math.max(width, height) < MIN_EDGE) {
            return null;
        }
        CompressOptions next = clone();
        next.maxWidth = width;
        next.maxHeight = height;
        next.maxArea = (float) width * height;
        next.scaleStrategy = SCALE_FIT;
        return next;
    }

    public int getMaxWidth() {
        return maxWidth;
    }

    public void setMaxWidth(int maxWidth) {
        this.maxWidth = maxWidth;
    }

    public int getMaxHeight() {
        return maxHeight;
    }

    public void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
    }

    public float getMaxArea() {
        return maxArea;
    }

    public void setMaxArea(float maxArea) {
        this.maxArea = maxArea;
    }

    public long getMaxFileSize() {
        return maxFileSize;
    }

    public void setMaxFileSize(long maxFileSize) {
        this.maxFileSize = maxFileSize;
    }

    public int getScaleStrategy() {
        return scaleStrategy;
    }

    public void setScaleStrategy(int scaleStrategy) {
        this.scaleStrategy = scaleStrategy;
    }

    public boolean isAutoRotate() {
        return autoRotate;
    }

    public void setAutoRotate(boolean autoRotate) {
        this.autoRotate = autoRotate;
    }

    @Override
    public CompressOptions clone() {
        return new CompressOptions(this);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + " maxWidth: " + maxWidth + ", maxHeight: " + maxHeight
                + ", maxArea: " + maxArea + ", maxFileSize: " + maxFileSize
                + ", scaleStrategy: " + scaleStrategy + ", autoRotate: " + autoRotate;
    }

    public static class Builder {
        private int maxWidth = Integer.MAX_VALUE;
        private int maxHeight = Integer.MAX_VALUE;
        private float maxArea = 0;
        private long maxFileSize = Long.MAX_VALUE;
        private int scaleStrategy = SCALE_FIT;
        private boolean autoRotate = true;

        public Builder maxWidth(int maxWidth) {
            this.maxWidth = maxWidth;
            return this;
        }

        public Builder maxHeight(int maxHeight) {
            this.maxHeight = maxHeight;
            return this;
        }

        public Builder maxArea(float maxArea) {
            this.maxArea = maxArea;
            return this;
        }

        public Builder maxFileSize(long maxFileSize) {
            this.maxFileSize = maxFileSize;
            return this;
        }

        /** The image fits maxWidth x maxHeight in either orientation. */
        public Builder maxImageSize(int maxWidth, int maxHeight) {
            this.maxWidth = maxWidth;
            this.maxHeight = maxHeight;
            this.maxArea = (float) maxWidth * maxHeight;
            this.scaleStrategy = SCALE_LONG_EDGE;
            return this;
        }

        public Builder scaleStrategy(int scaleStrategy) {
            this.scaleStrategy = scaleStrategy;
            return this;
        }

        public Builder autoRotate(boolean autoRotate) {
            this.autoRotate = autoRotate;
            return this;
        }

        public CompressOptions build() {
            return new CompressOptions(this);
        }
    }
}

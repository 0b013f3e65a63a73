package com.jalnelix.android.lib.imagecompress.png;

import com.jalnelix.android.lib.imagecompress.base.format.ImageFormat;
import com.jalnelix.android.lib.imagecompress.base.request.CompressOptions;
import com.jalnelix.android.lib.imagecompress.base.request.PreCompressInfo;

/**
 * Options that always write PNG (lossless, so too large a file is only made smaller in size).
 */
public class PngCompressOptions extends CompressOptions {

    public PngCompressOptions(Builder builder) {
        super(builder);
    }

    public PngCompressOptions(CompressOptions options) {
        super(options);
    }

    @Override
    public ImageFormat getCompressFormat(ImageFormat imageFormat) {
        return ImageFormat.PNG;
    }

    @Override
    public PngCompressOptions getNextCompressOptions(PreCompressInfo preCompressInfo) {
        CompressOptions options = super.getNextCompressOptions(preCompressInfo);
        if (options == null) {
            return null;
        }
        PngCompressOptions next = clone();
        next.updateFromSuper(options);
        return next;
    }

    @Override
    public PngCompressOptions clone() {
        return new PngCompressOptions(this);
    }

    public static class Builder extends CompressOptions.Builder {

        @Override
        public Builder maxFileSize(long maxFileSize) {
            super.maxFileSize(maxFileSize);
            return this;
        }

        @Override
        public Builder maxHeight(int maxHeight) {
            super.maxHeight(maxHeight);
            return this;
        }

        @Override
        public Builder maxWidth(int maxWidth) {
            super.maxWidth(maxWidth);
            return this;
        }

        @Override
        public Builder maxArea(float maxArea) {
            super.maxArea(maxArea);
            return this;
        }

        @Override
        public Builder maxImageSize(int maxWidth, int maxHeight) {
            super.maxImageSize(maxWidth, maxHeight);
            return this;
        }

        @Override
        public PngCompressOptions build() {
            return new PngCompressOptions(this);
        }
    }
}

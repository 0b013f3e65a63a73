package com.jalnelix.android.lib.imagecompress.request;

import com.jalnelix.android.lib.imagecompress.base.format.ImageFormat;
import com.jalnelix.android.lib.imagecompress.base.request.CompressOptions;
import com.jalnelix.android.lib.imagecompress.base.request.PreCompressInfo;
import com.jalnelix.android.lib.imagecompress.base.request.QualityCompressOptions;

/**
 * Options that keep the source's format where it may have transparency (PNG, WebP) and write
 * JPEG for everything else, with the quality-then-size steps of QualityCompressOptions.
 */
public class AutoCompressOptions extends QualityCompressOptions {

    public AutoCompressOptions(Builder builder) {
        super(builder);
    }

    public AutoCompressOptions(CompressOptions options) {
        super(options);
    }

    @Override
    public ImageFormat getCompressFormat(ImageFormat imageFormat) {
        if (imageFormat == ImageFormat.PNG || imageFormat == ImageFormat.WEBP) {
            return imageFormat;
        }
        return ImageFormat.JPEG;
    }

    @Override
    public AutoCompressOptions getNextCompressOptions(PreCompressInfo preCompressInfo) {
        QualityCompressOptions options = super.getNextCompressOptions(preCompressInfo);
        if (options == null) {
            return null;
        }
        AutoCompressOptions next = clone();
        next.updateFromSuper(options);
        return next;
    }

    @Override
    public AutoCompressOptions clone() {
        return new AutoCompressOptions(this);
    }

    public static class Builder extends QualityCompressOptions.Builder {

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
        public Builder quality(int quality) {
            super.quality(quality);
            return this;
        }

        @Override
        public AutoCompressOptions build() {
            return new AutoCompressOptions(this);
        }
    }
}

package com.jalnelix.android.lib.imagecompress.webp;

import com.jalnelix.android.lib.imagecompress.base.format.ImageFormat;
import com.jalnelix.android.lib.imagecompress.base.request.CompressOptions;
import com.jalnelix.android.lib.imagecompress.base.request.PreCompressInfo;
import com.jalnelix.android.lib.imagecompress.base.request.QualityCompressOptions;

/**
 * Options that always write WebP, lowering quality and then size like the JPEG options.
 */
public class WebpCompressOptions extends QualityCompressOptions {

    public WebpCompressOptions(Builder builder) {
        super(builder);
    }

    public WebpCompressOptions(CompressOptions options) {
        super(options);
    }

    @Override
    public ImageFormat getCompressFormat(ImageFormat imageFormat) {
        return ImageFormat.WEBP;
    }

    @Override
    public WebpCompressOptions getNextCompressOptions(PreCompressInfo preCompressInfo) {
        QualityCompressOptions options = super.getNextCompressOptions(preCompressInfo);
        if (options == null) {
            return null;
        }
        WebpCompressOptions next = clone();
        next.updateFromSuper(options);
        return next;
    }

    @Override
    public WebpCompressOptions clone() {
        return new WebpCompressOptions(this);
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
        public WebpCompressOptions build() {
            return new WebpCompressOptions(this);
        }
    }
}

/*
 * Compression options that always ask for JPEG output, whatever the source format. The retry step
 * reuses the quality-then-scale logic of QualityCompressOptions, whose result is a plain
 * QualityCompressOptions, and copies it into a JpegCompressOptions so every later attempt still
 * reports JPEG. The Builder narrows each setter's return type to this Builder, and maxImageSize,
 * quality and build also call the MethodHooks dispatcher before and after doing their work.
 */
package com.jalnelix.android.lib.imagecompress.jpeg;

import com.jalnelix.android.lib.imagecompress.base.format.ImageFormat;
import com.jalnelix.android.lib.imagecompress.base.request.CompressOptions;
import com.jalnelix.android.lib.imagecompress.base.request.PreCompressInfo;
import com.jalnelix.android.lib.imagecompress.base.request.QualityCompressOptions;
import com.jalnelix.android.lib.sugar.api.MethodHooks;

/**
 * 专门用来压缩jpeg图片所用的配置。
 */
public class JpegCompressOptions extends QualityCompressOptions {

    /**
     * Resolves to the QualityCompressOptions copy constructor, which keeps the source quality
     * because the source is a QualityCompressOptions.
     */
    public JpegCompressOptions(JpegCompressOptions jpegOptions) {
        super(jpegOptions);
    }

    public JpegCompressOptions(QualityCompressOptions options) {
        super(options);
    }

    /**
     * Options that carry no quality get 75 from the superclass constructor.
     */
    public JpegCompressOptions(CompressOptions options) {
        super(options);
    }

    /**
     * The Builder is a QualityCompressOptions.Builder, so its quality, 75 unless set, is read by
     * the superclass constructor.
     */
    public JpegCompressOptions(Builder builder) {
        super(builder);
    }

    @Override
    public ImageFormat getCompressFormat(ImageFormat imageFormat) {
        // The input format is ignored; every attempt encodes as JPEG.
        return ImageFormat.JPEG;
    }

    @Override
    public JpegCompressOptions getNextCompressOptions(PreCompressInfo preCompressInfo) {
        // The superclass step decides whether to stop, lower quality or scale; null means no
        // further attempt.
        QualityCompressOptions options = super.getNextCompressOptions(preCompressInfo);
        if (options == null) {
            return null;
        }
        // Cloning keeps the JPEG type, and because options is statically a QualityCompressOptions,
        // updateFromSuper copies both its base fields and its quality onto the clone.
        JpegCompressOptions jpegOptions = clone();
        jpegOptions.updateFromSuper(options);
        return jpegOptions;
    }

    @Override
    public JpegCompressOptions clone() {
        // Returning the subtype means copies made during retries stay JpegCompressOptions.
        return new JpegCompressOptions(this);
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
            // method entry/exit hooks
            MethodHooks.dispatcher.onMethodEnter(5, 10, 2, "com.jalnelix.android.lib.imagecompress.jpeg.JpegCompressOptions$Builder", "maxImageSize",
                    "(II)Lcom/jalnelix/android/lib/imagecompress/jpeg/JpegCompressOptions$Builder;", this);
            // The superclass setter returns its own Builder type, so this instance is returned
            // afterwards to keep the JPEG Builder type for chaining.
            super.maxImageSize(maxWidth, maxHeight);
            MethodHooks.dispatcher.onMethodExit(10, 2, "com.jalnelix.android.lib.imagecompress.jpeg.JpegCompressOptions$Builder", "maxImageSize",
                    "(II)Lcom/jalnelix/android/lib/imagecompress/jpeg/JpegCompressOptions$Builder;", this);
            return this;
        }

        @Override
        public Builder quality(int quality) {
            MethodHooks.dispatcher.onMethodEnter(5, 10, 2, "com.jalnelix.android.lib.imagecompress.jpeg.JpegCompressOptions$Builder", "quality",
                    "(I)Lcom/jalnelix/android/lib/imagecompress/jpeg/JpegCompressOptions$Builder;", this);
            // Stores the value in the superclass field, which build later passes to the options.
            super.quality(quality);
            MethodHooks.dispatcher.onMethodExit(10, 2, "com.jalnelix.android.lib.imagecompress.jpeg.JpegCompressOptions$Builder", "quality",
                    "(I)Lcom/jalnelix/android/lib/imagecompress/jpeg/JpegCompressOptions$Builder;", this);
            return this;
        }

        @Override
        public JpegCompressOptions build() {
            MethodHooks.dispatcher.onMethodEnter(5, 10, 2, "com.jalnelix.android.lib.imagecompress.jpeg.JpegCompressOptions$Builder", "build",
                    "()Lcom/jalnelix/android/lib/imagecompress/jpeg/JpegCompressOptions;", this);
            // The options are built between the dispatcher's enter and exit calls, then returned.
            JpegCompressOptions options = new JpegCompressOptions(this);
            MethodHooks.dispatcher.onMethodExit(10, 2, "com.jalnelix.android.lib.imagecompress.jpeg.JpegCompressOptions$Builder", "build",
                    "()Lcom/jalnelix/android/lib/imagecompress/jpeg/JpegCompressOptions;", this);
            return options;
        }
    }
}

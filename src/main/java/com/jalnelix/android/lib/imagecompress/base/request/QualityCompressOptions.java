/*
 * Adds an output quality to CompressOptions and uses it in the retry step: while the last output
 * is over the size limit, quality drops by 5 per attempt until it is at most 75, after which the
 * superclass scaling step takes over with the quality unchanged. For example, starting at 77 gives
 * 72 on the first retry, and the next retry scales. The Builder defaults quality to 75 and
 * overrides every setter to return its own type, so chained calls can still reach quality.
 */
package com.jalnelix.android.lib.imagecompress.base.request;

import com.jalnelix.android.lib.sugar.api.MethodHooks;

/**
 * 指定了质量的压缩配置
 */
public class QualityCompressOptions extends CompressOptions {
    public static final int DEFAULT_COMPRESS_QUALITY = 75;
    private int quality;

    public QualityCompressOptions(Builder builder) {
        super(builder);
        this.quality = builder.quality;
    }

    /**
     * Copying from options that carry no quality falls back to 75.
     */
    public QualityCompressOptions(CompressOptions options) {
        super(options);
        if (options instanceof QualityCompressOptions) {
            this.quality = ((QualityCompressOptions) options).quality;
        } else {
            this.quality = DEFAULT_COMPRESS_QUALITY;
        }
    }

    public void setQuality(int quality) {
        this.quality = quality;
    }

    public int getQuality() {
        return quality;
    }

    @Override
    public QualityCompressOptions getNextCompressOptions(PreCompressInfo preCompressInfo) {
        // A reported size of zero or less, or one within the limit, ends the retries by returning
        // null.
        if (preCompressInfo.getCompressFileSize() > 0 && preCompressInfo.getCompressFileSize() > getMaxFileSize()) {
            // At 75 or below quality stops dropping, so the image is shrunk instead; starting at
            // 90 the sequence is 90, 85, 80, 75, then scaling.
            if (quality <= DEFAULT_COMPRESS_QUALITY) {
                // 缩小图片
                return getNextScaleCompressOptions(preCompressInfo);
            } else {
                // 降低质量
                QualityCompressOptions options = new QualityCompressOptions(this);
                // The copy keeps every other field of this; only quality is lowered.
                options.quality = this.quality - 5;
                return options;
            }
        } else {
            return null;
        }
    }

    @Override
    public String toString() {
        return super.toString() +
                ", quality: " + quality;
    }

    @Override
    public QualityCompressOptions clone() {
        return new QualityCompressOptions(this);
    }


    /**
     * Copies the base fields through the superclass and then quality, so a subclass can take over
     * a whole quality step.
     */
    protected void updateFromSuper(QualityCompressOptions options) {
        super.updateFromSuper(options);
        this.quality = options.quality;
    }

    /**
     * The copy of this keeps the current quality, and the scaled base fields from the superclass
     * step are laid over it; null from the superclass ends the retries.
     */
    protected QualityCompressOptions getNextScaleCompressOptions(PreCompressInfo preCompressInfo) {
        CompressOptions options = super.getNextCompressOptions(preCompressInfo);
        if (options == null) {
            return null;
        }
        QualityCompressOptions result = new QualityCompressOptions(this);
        result.updateFromSuper(options);
        return result;
    }

    public static class Builder extends CompressOptions.Builder {
        /**
         * Quality used when the caller never sets one.
         */
        private int quality = DEFAULT_COMPRESS_QUALITY;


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
            MethodHooks.dispatcher.onMethodEnter(5, 10, 3, "com.jalnelix.android.lib.imagecompress.base.request.QualityCompressOptions$Builder",
                    "maxImageSize",
                    "(II)Lcom/jalnelix/android/lib/imagecompress/base/request/QualityCompressOptions$Builder;", this);
            super.maxImageSize(maxWidth, maxHeight);
            MethodHooks.dispatcher.onMethodExit(10, 3, "com.jalnelix.android.lib.imagecompress.base.request.QualityCompressOptions$Builder",
                    "maxImageSize",
                    "(II)Lcom/jalnelix/android/lib/imagecompress/base/request/QualityCompressOptions$Builder;", this);
            return this;
        }

        public Builder quality(int quality) {
            this.quality = quality;
            return this;
        }

        public int getQuality() {
            return quality;
        }


        @Override
        public QualityCompressOptions build() {
            // The builder's quality reaches the options through the Builder constructor.
            return new QualityCompressOptions(this);
        }
    }
}

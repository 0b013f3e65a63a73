/*
 * Holds the image library's settings, which are assembled through the nested Builder and then
 * exposed only through getters. Callers get a Builder from builder() or newBuilder(), which starts
 * from defaults such as RGB_565 bitmaps, prefix "wd", quality 80 and a 100 MB disk cache. They
 * chain setters and then call build(), whose private constructor copies every builder field into a
 * new config. Several getters and setters are aliases that read or write the same field. Reduced
 * disk cache limits are derived from the configured maximum. newBuilder() and build() report entry
 * and exit through MethodTrace around their work.
 */
package com.qualator.wdimage.imagelib;

import android.graphics.Bitmap;

import com.jalnelix.android.lib.sugar.api.trace.MethodTrace;

import framework.image.ExtensionPreProcessor;

public class WdImageConfig {

    /**
     * Pixel format for decoded bitmaps; both getBitmapsConfig() and getBitmapConfig() return this
     * same value.
     */
    private final Bitmap.Config bitmapConfig;
    /**
     * Business name, set by either setPrefix() or setBizName(); getDiskCacheDirName() also returns
     * it as the disk cache folder name.
     */
    private final String prefix;
    private final int quality;
    private int sizeLimit;
    private int threadCount;
    private final boolean progressive;

    private final String suffix;
    private final boolean useDiskCache;

    @Deprecated
    private final boolean legacyMode;

    private final boolean useMemoryCache;

    private final boolean autoRotate;
    /**
     * Preprocessor supplied through setListener() or setFormatConverter() and returned by both
     * getListener() and getExtensionPreProcessor(); it stays null unless one of those setters was
     * called.
     */
    private final ExtensionPreProcessor listener;
    private final boolean debug;
    private final boolean urlFormat;
    private final String imgFormat;
    private final int maxDiskCacheSizeMb;
    private final boolean downsampleEnabled;

    /**
     * Copies every field at build time, so changing the builder afterwards does not alter configs
     * already built, and one builder can produce several configs. Nothing is checked here, so a
     * value such as a negative quality or a zero thread count is stored as given.
     */
    private WdImageConfig(Builder builder) {
        this.bitmapConfig = builder.bitmapConfig;
        this.prefix = builder.prefix;
        this.quality = builder.quality;
        this.sizeLimit = builder.sizeLimit;
        this.threadCount = builder.threadCount;
        this.progressive = builder.progressive;
        this.suffix = builder.suffix;
        this.useDiskCache = builder.useDiskCache;
        this.legacyMode = builder.legacyMode;
        this.useMemoryCache = builder.useMemoryCache;
        this.autoRotate = builder.autoRotate;
        this.listener = builder.listener;
        this.debug = builder.debug;
        this.urlFormat = builder.urlFormat;
        this.imgFormat = builder.imgFormat;
        this.maxDiskCacheSizeMb = builder.maxDiskCacheSizeMb;
        this.downsampleEnabled = builder.downsampleEnabled;
    }

    /**
     * Same as newBuilder(); each call returns a fresh Builder holding the default values.
     */
    public static Builder builder() {
        return newBuilder();
    }

    public boolean isDebug() {
        return debug;
    }

    public boolean isUrlFormat() {
        return urlFormat;
    }

    public String getImgFormat() {
        return imgFormat;
    }

    /**
     * The disk cache's folder is named after the prefix (the business name).
     */
    public String getDiskCacheDirName() {
        return prefix;
    }

    public Bitmap.Config getBitmapsConfig() {
        return bitmapConfig;
    }

    public ExtensionPreProcessor getExtensionPreProcessor() {
        return listener;
    }

    /**
     * The disk cache gets the full size; with low disk space half of it, with very low space a
     * tenth.
     */
    public int getMaxDiskCacheSizeMb() {
        return maxDiskCacheSizeMb;
    }

    /**
     * Integer division: the default of 100 gives 50, and an odd maximum such as 15 gives 7.
     */
    public int getMaxDiskCacheSizeOnLowDiskSpaceMb() {
        return maxDiskCacheSizeMb / 2;
    }

    /**
     * Integer division: the default of 100 gives 10, and any maximum below 10 MB gives 0.
     */
    public int getMaxDiskCacheSizeOnVeryLowDiskSpaceMb() {
        return maxDiskCacheSizeMb / 10;
    }

    /**
     * Downsampling follows the resize setting of the images; resizing then uses its ratio.
     */
    public boolean isDownsampleEnabled() {
        return downsampleEnabled;
    }

    public boolean isUseDownsamplingRatioForResizing() {
        return downsampleEnabled;
    }

    public Bitmap.Config getBitmapConfig() {
        return bitmapConfig;
    }

    public String getPrefix() {
        return prefix;
    }

    public int getQuality() {
        return quality;
    }

    public int getSizeLimit() {
        return sizeLimit;
    }

    public int getThreadCount() {
        return threadCount;
    }

    public boolean isProgressive() {
        return progressive;
    }

    public String getSuffix() {
        return suffix;
    }

    public boolean isUseDiskCache() {
        return useDiskCache;
    }

    @Deprecated
    public boolean isLegacyMode() {
        return legacyMode;
    }

    public boolean isUseMemoryCache() {
        return useMemoryCache;
    }

    public boolean isAutoRotate() {
        return autoRotate;
    }

    /**
     * Creates the Builder between MethodTrace entry and exit calls; the string arguments name this
     * class, this method and its JVM descriptor.
     */
    public static Builder newBuilder() {
        MethodTrace.onMethodEnter(5, 10, 3, "com.qualator.wdimage.imagelib.WdImageConfig", "newBuilder",
                "()Lcom/qualator/wdimage/imagelib/WdImageConfig$Builder;");
        Builder builder = new Builder();
        MethodTrace.onMethodExit(10, 3, "com.qualator.wdimage.imagelib.WdImageConfig", "newBuilder",
                "()Lcom/qualator/wdimage/imagelib/WdImageConfig$Builder;");
        return builder;
    }

    public ExtensionPreProcessor getListener() {
        return listener;
    }

    /**
     * @deprecated always returns false.
     */
    @Deprecated
    public boolean isLegacyDisabled() {
        return false;
    }

    public static class Builder {

        /**
         * Defaults used when a setter is not called; a config built with no setter calls has these
         * values, with listener and imgFormat left null.
         */
        private Bitmap.Config bitmapConfig = Bitmap.Config.RGB_565;
        private String prefix = "wd";
        private int quality = 80;
        private int sizeLimit = 20;
        private int threadCount = 4;
        private boolean progressive = false;
        private String suffix = "";
        private boolean useDiskCache = true;

        private boolean legacyDisabled = false;

        /**
         * Defaults to true, is copied into the config and is reported there by isLegacyMode().
         */
        @Deprecated
        private boolean legacyMode = true;

        private boolean useMemoryCache = true;
        private boolean autoRotate = false;
        private ExtensionPreProcessor listener;
        private boolean debug = false;
        private boolean urlFormat = true;
        private String imgFormat;
        private int maxDiskCacheSizeMb = 100;
        private boolean downsampleEnabled = true;

        private Builder() {
        }

        /**
         * Alias of setPrefix(), so the business name also becomes the disk cache folder name.
         */
        public Builder setBizName(String bizName) {
            return setPrefix(bizName);
        }

        public Builder setDebug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public Builder setUrlFormat(boolean urlFormat) {
            this.urlFormat = urlFormat;
            return this;
        }

        public Builder setImgFormat(String imgFormat) {
            this.imgFormat = imgFormat;
            return this;
        }

        /**
         * Alias of setListener(); whichever of the two is called last sets the value.
         */
        public Builder setFormatConverter(ExtensionPreProcessor converter) {
            return setListener(converter);
        }

        /**
         * Stored as given; the config derives its half and tenth limits for low disk space from
         * this value.
         */
        public Builder setMaxDiskCacheSizeMb(int maxDiskCacheSizeMb) {
            this.maxDiskCacheSizeMb = maxDiskCacheSizeMb;
            return this;
        }

        public Builder setDownsampleEnabled(boolean downsampleEnabled) {
            this.downsampleEnabled = downsampleEnabled;
            return this;
        }

        public Builder setListener(ExtensionPreProcessor listener) {
            this.listener = listener;
            return this;
        }

        public Builder setBitmapConfig(Bitmap.Config bitmapConfig) {
            this.bitmapConfig = bitmapConfig;
            return this;
        }

        public Builder setPrefix(String prefix) {
            this.prefix = prefix;
            return this;
        }

        public Builder setQuality(int quality) {
            this.quality = quality;
            return this;
        }

        public Builder setSizeLimit(int sizeLimit) {
            this.sizeLimit = sizeLimit;
            return this;
        }

        public Builder setThreadCount(int threadCount) {
            this.threadCount = threadCount;
            return this;
        }

        public Builder setProgressive(boolean progressive) {
            this.progressive = progressive;
            return this;
        }

        public Builder setSuffix(String suffix) {
            this.suffix = suffix;
            return this;
        }

        public Builder setUseDiskCache(boolean useDiskCache) {
            this.useDiskCache = useDiskCache;
            return this;
        }

        /**
         * @deprecated No-op.
         */
        @Deprecated
        public Builder setNoOp(boolean enable) {
            return this;
        }

        public Builder setUseMemoryCache(boolean useMemoryCache) {
            this.useMemoryCache = useMemoryCache;
            return this;
        }

        @Deprecated
        public Builder setLegacyMode(boolean legacyMode) {
            this.legacyMode = legacyMode;
            return this;
        }

        public Builder setAutoRotate(boolean autoRotate) {
            this.autoRotate = autoRotate;
            return this;
        }

        /**
         * Wraps the construction in MethodTrace entry and exit calls, which also receive this
         * builder.
         */
        public WdImageConfig build() {
            MethodTrace.onMethodEnter(5, 10, 3, "com.qualator.wdimage.imagelib.WdImageConfig$Builder",
                    "build", "()Lcom/qualator/wdimage/imagelib/WdImageConfig;", this);
            WdImageConfig config = new WdImageConfig(this);
            MethodTrace.onMethodExit(10, 3, "com.qualator.wdimage.imagelib.WdImageConfig$Builder",
                    "build", "()Lcom/qualator/wdimage/imagelib/WdImageConfig;", this);
            return config;
        }
    }
}

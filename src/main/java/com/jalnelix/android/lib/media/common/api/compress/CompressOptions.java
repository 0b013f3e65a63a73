/*
 * Holds the chosen compression strategy; the setter returns this, so calls can be chained.
 */
package com.jalnelix.android.lib.media.common.api.compress;

/**
 * @Desc : 视频压缩配置信息
 */
public class CompressOptions {

    public enum Strategy {
        RESOLUTION,
        FILE_SIZE,
        ALL
    }

    /**
     * Stays null until set; DefaultMediaCompressor accepts null the same as RESOLUTION.
     */
    private Strategy strategy;

    public Strategy getStrategy() {
        return strategy;
    }

    public CompressOptions setStrategy(Strategy strategy) {
        this.strategy = strategy;
        return this;
    }
}

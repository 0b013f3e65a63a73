/*
 * Holds the strategy a VideoCompressor follows; the setter returns this so calls chain, and an
 * unset strategy stays null.
 */
package com.jalnelix.android.lib.media.media;

public class CompressOptions {

    // 压缩策略
    private Strategy strategy;

    public enum Strategy {
        // 按照分辨率进行压缩
        RESOLUTION,
        // 按照文件大小进行压缩
        FILE_SIZE,
        // 组合压缩策略
        ALL
    }

    public Strategy getStrategy() {
        return strategy;
    }

    public CompressOptions setStrategy(Strategy strategy) {
        this.strategy = strategy;
        return this;
    }
}

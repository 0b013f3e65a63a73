package com.jalnelix.android.lib.imagecompress.base.engine;

import com.jalnelix.android.lib.imagecompress.base.request.CompressOptions;

/**
 * What an engine wrote: the output image's size and the options of its last pass.
 */
public class EngineCompressInfo {

    private final int width;
    private final int height;
    private final CompressOptions finalCompressOptions;

    public EngineCompressInfo(int width, int height, CompressOptions finalCompressOptions) {
        this.width = width;
        this.height = height;
        this.finalCompressOptions = finalCompressOptions;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public CompressOptions getFinalCompressOptions() {
        return finalCompressOptions;
    }
}

/*
 * Routes compress calls with null options or the RESOLUTION strategy to VideoClarityCompress,
 * which then drives the given callback.
 */
package com.jalnelix.android.lib.media.media;

public class DefaultVideoCompressor implements VideoCompressor {

    @Override
    public void compress(String sourceFile, CompressOptions options, CompressCallback2 callback) {
        // 默认按照分辨率进行压缩
        if (options == null || options.getStrategy() == CompressOptions.Strategy.RESOLUTION) {
            // A new compressor is built for each call, so no state carries over between
            // compressions.
            ClarityCompressor compressor = new VideoClarityCompress();
            compressor.compress(sourceFile, callback);
        }
    }

    @Override
    public void compressInBackground(String sourceFile, CompressOptions options, CompressCallback2 callback) {

    }

}

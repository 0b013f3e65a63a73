/*
 * Checks the requested strategy, then passes the video path and callback directly to
 * VideoClarityCompress.compressVideo2.
 */
package com.jalnelix.android.lib.media.common.api.compress;

import android.util.AndroidRuntimeException;

public class DefaultMediaCompressor implements IMediaCompressor {
    @Override
    public void compressVideo(String sourcePath, CompressOptions options, OnCompressCallback callback) {
        // Null options or RESOLUTION go ahead; FILE_SIZE or ALL throw before any callback runs, so
        // callers get an exception instead of onError.
        if (options != null && options.getStrategy() != CompressOptions.Strategy.RESOLUTION) {
            throw new AndroidRuntimeException("other strategy not support now!");
        }
        new VideoClarityCompress().compressVideo2(sourcePath, callback);
    }

    @Override
    public void compressImage(String sourcePath, CompressOptions options, OnCompressCallback callback) {

    }
}

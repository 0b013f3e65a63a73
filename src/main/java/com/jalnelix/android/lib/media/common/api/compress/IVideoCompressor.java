/*
 * Declares a single-path video compression contract, two metadata error codes, and a callback type
 * that adds progress reporting.
 */
package com.jalnelix.android.lib.media.common.api.compress;

public interface IVideoCompressor {

    /**
     * 文件元数据读取错误
     */
    int ERR_GET_META_FAILED = -1010;
    /**
     * 文件元数据不合法
     */
    int ERR_META_ILLEGAL = -1011;

    /**
     * 压缩视频
     *
     * @param sourcePath 源文件路径
     * @param callback 回调
     */
    void compressVideo2(String sourcePath, OnCompressCallback callback);

    /**
     * Adds onProgress to the inherited start, success and error callbacks.
     */
    interface ProgressCallback extends OnCompressCallback {
        void onProgress(float process);
    }
}

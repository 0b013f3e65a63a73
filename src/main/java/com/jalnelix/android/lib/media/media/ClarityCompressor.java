/*
 * Compresses a video path and reports through CompressCallback2, optionally with progress via
 * ProgressCallback; it also defines two metadata error codes.
 */
package com.jalnelix.android.lib.media.media;

public interface ClarityCompressor {

    void compress(String sourceFile, CompressCallback2 callback);

    interface ProgressCallback extends CompressCallback2 {
        void onProgress(float progress);
    }

    // 视频元数据获取失败
    int ERROR_METADATA_FAILED = -1010;
    // 视频元数据异常，未能获取正确的宽高、时长。
    int ERROR_METADATA_ILLEGAL = -1011;


}

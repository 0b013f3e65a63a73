package com.jalnelix.android.lib.media.media;

/**
 * 统一抽象视频压缩接口
 */
public interface VideoCompressor {

    /**
     * 压缩视频。
     *
     * @param sourceFile 源视频文件路径
     * @param options    压缩参数
     * @param callback   压缩结果回调
     */
    void compress(String sourceFile, CompressOptions options, CompressCallback2 callback);

    /**
     * 后台压缩视频。
     *
     * @param sourceFile 源视频文件路径
     * @param options    压缩参数
     * @param callback   压缩结果回调
     */
    void compressInBackground(String sourceFile, CompressOptions options, CompressCallback2 callback);

    /**
     * 按分辨率策略压缩视频。
     *
     * @param sourceFile 源视频文件路径
     * @param callback   压缩结果回调
     */
    default void compress(String sourceFile, CompressCallback2 callback) {
        // The two-argument overloads fix the strategy to RESOLUTION.
        compress(sourceFile, new CompressOptions().setStrategy(CompressOptions.Strategy.RESOLUTION), callback);
    }

    /**
     * 按分辨率策略在后台压缩视频。
     *
     * @param sourceFile 源视频文件路径
     * @param callback   压缩结果回调
     */
    default void compressInBackground(String sourceFile, CompressCallback2 callback) {
        compressInBackground(sourceFile, new CompressOptions().setStrategy(CompressOptions.Strategy.RESOLUTION), callback);
    }

    /**
     * Error codes shared with ClarityCompressor's -1010 and -1011 through the same onError. The
     * values must stay distinct across both interfaces.
     */
    int ERROR_SOURCE_NOT_FOUND = -1001;
    int ERROR_NOT_COMPRESSED = -1002;
    int ERROR_COMPRESS_FAILED = -1003;

}

package com.jalnelix.android.lib.media.common.api.compress;

/**
 * @Desc : 压缩接口
 */
public interface IMediaCompressor {

    /**
     * 指定路径的文件不存在
     */
    int ERR_SOURCE_FILE_NOT_EXISTS = -1001;

    /**
     * 指定路径的文件不需要压缩
     */
    int ERR_SOURCE_FILE_NOT_COMPRESS = -1002;

    /**
     * 压缩失败
     */
    int ERR_COMPRESS_FAIL = -1003;

    /**
     * 压缩视频
     *
     * @param sourcePath 原文件路径
     * @param callback   回调
     */
    default void compressVideo(String sourcePath, OnCompressCallback callback) {
        // The short form always asks for RESOLUTION, the only strategy DefaultMediaCompressor
        // accepts without throwing.
        compressVideo(sourcePath, new CompressOptions().setStrategy(CompressOptions.Strategy.RESOLUTION), callback);
    }

    /**
     * 压缩视频
     *
     * @param sourcePath 原始文件路径
     * @param options    压缩配置
     * @param callback   回调
     */
    void compressVideo(String sourcePath, CompressOptions options, OnCompressCallback callback);

    /**
     * 压缩图片
     *
     * @param sourcePath 原文件路径
     * @param callback   回调
     */
    default void compressImage(String sourcePath, OnCompressCallback callback) {
        // Uses the same RESOLUTION default as the video overload.
        compressImage(sourcePath, new CompressOptions().setStrategy(CompressOptions.Strategy.RESOLUTION), callback);
    }

    /**
     * 压缩图片
     *
     * @param sourcePath 原文件路径
     * @param options    配置
     * @param callback   回调
     */
    void compressImage(String sourcePath, CompressOptions options, OnCompressCallback callback);

}

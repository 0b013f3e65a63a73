package com.jalnelix.android.lib.media.media;

import java.io.File;

/**
 * 视频压缩回调接口
 */
public interface CompressCallback2 {

    /**
     * 压缩开始，可以进行 loading 状态显示。
     */
    void onStart();

    /**
     * 压缩完毕
     *
     * @param outputFile 压缩后的文件
     */
    void onSuccess(File outputFile);

    /**
     * 压缩错误回调
     *
     * @param errorCode 错误码
     * @param msg       错误信息
     */
    void onError(int errorCode, String msg);
}

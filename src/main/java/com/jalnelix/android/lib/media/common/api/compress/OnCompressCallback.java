package com.jalnelix.android.lib.media.common.api.compress;

import java.io.File;

/**
 * @Desc : 压缩结果回调
 */
public interface OnCompressCallback {
    /**
     * 开始压缩
     */
    void onStart();

    /**
     * 压缩成功，返回文件
     *
     * @param file 压缩后生成的文件
     */
    void onSuccess(File file);

    /**
     * 失败回调
     *
     * @param code     错误码
     * @param errorMsg 错误信息
     */
    void onError(int code, String errorMsg);

}

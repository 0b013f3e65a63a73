package com.jalnelix.android.spine;

import java.io.File;

/**
 * 下载回调接口
 */
public interface DownloadCallback {

    /**
     * Optional. The default ignores progress, so implementers override it only to report progress.
     */
    default void onProgress(long total, long cur, float percent) {
    }

    /**
     * 下载成功
     *
     * @param file 资源目录
     */
    void onSuccess(File file, String sha256);

    /**
     * Spine 功能被关闭
     */
    void onDisabled();

    /**
     * 下载失败
     * @param resultCode 失败原因码
     * @param errorMessage 错误信息
     */
    void onFailure(int resultCode, String errorMessage);
}

package com.jalnelix.android.lib.protocol.upload;

/**
 * 上传公共callbak
 */
public interface BaseUploadCallback {

    // 上传成功
    void onSuccess(UploadResult result);

    // 上传失败
    void onError(UploadException ex);

    // 上传结束
    void onFinish();

}

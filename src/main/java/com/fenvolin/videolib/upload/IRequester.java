/*
 * Handle type that UploadUtils.uploadFile returns; it exposes only cancellation.
 */
package com.fenvolin.videolib.upload;

/**
 * Description:抽象请求接口
 */
public interface IRequester {

    void cancel();

}

package com.fenvolin.lib.im.request;

/**
 * 请求结果回调；T 为响应解析成的类型
 */
public interface IRespCallback<T> {

    void onSuccess(T result);

    void onError(int code, String errMsg);

    void onProgress(int progress);
}

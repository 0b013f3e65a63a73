package com.fenvolin.lib.im.request;

/**
 * 非 thor 的 HTTP 请求结果
 */
public interface IHttpRespHandler {

    void onSuccess(String response);

    void onError(int code, String errMsg);
}

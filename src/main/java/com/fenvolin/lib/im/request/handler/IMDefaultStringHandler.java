package com.fenvolin.lib.im.request.handler;

import com.fenvolin.lib.im.request.IHttpRespHandler;
import com.fenvolin.lib.im.util.ImLog;

/**
 * 返回文本的 HTTP 请求处理器：只需写 onSuccess，失败缺省只记日志
 */
public abstract class IMDefaultStringHandler implements IHttpRespHandler {

    @Override
    public void onError(int code, String errMsg) {
        ImLog.warn("http request error: " + code + " " + errMsg);
    }
}

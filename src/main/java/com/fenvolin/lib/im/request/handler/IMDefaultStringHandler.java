package com.fenvolin.lib.im.request.handler;

import com.fenvolin.lib.im.request.IHttpRespHandler;

/**
 * 返回文本的 HTTP 请求处理器
 */
public abstract class IMDefaultStringHandler implements IHttpRespHandler {
}

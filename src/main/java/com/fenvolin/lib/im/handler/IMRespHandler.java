package com.fenvolin.lib.im.handler;

import com.fenvolin.lib.im.request.ITcpRespHandler;
import com.fenvolin.lib.log.Logger;
import com.fenvolin.lib.log.LoggerFactory;

/**
 * 聊天模块各回包处理器的类型
 */
public interface IMRespHandler<T> extends ITcpRespHandler<T> {

    Logger logger = LoggerFactory.getDefaultLogger();

    /** 留给调用者重写：解析出的结果 */
    @Override
    default void onSuccess(T result) {
    }

    @Override
    default void onError(int errorCode, String errorMsg) {
    }

    @Override
    default void onProgress(int percent) {
    }
}

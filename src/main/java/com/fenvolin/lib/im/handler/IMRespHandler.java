package com.fenvolin.lib.im.handler;

import com.fenvolin.lib.im.request.ITcpRespHandler;
import com.fenvolin.lib.log.Logger;
import com.fenvolin.lib.log.LoggerFactory;

/**
 * 聊天模块各回包处理器的类型
 */
public interface IMRespHandler<T> extends ITcpRespHandler<T> {

    Logger logger = LoggerFactory.getDefaultLogger();
}

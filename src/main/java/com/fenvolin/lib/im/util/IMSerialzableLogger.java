package com.fenvolin.lib.im.util;

import com.fenvolin.lib.log.Logger;

import java.io.Serializable;

/**
 * 聊天模块的日志器：com.fenvolin.lib.log.Logger 的聊天模块名字，可随消息体一起序列化（日志器本身不带状态）
 */
public class IMSerialzableLogger extends Logger implements Serializable {

    public IMSerialzableLogger(String tag) {
        super(tag);
    }
}

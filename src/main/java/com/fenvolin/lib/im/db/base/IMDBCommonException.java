package com.fenvolin.lib.im.db.base;

/**
 * 聊天库操作里 SQLite 以外的错误
 */
public class IMDBCommonException extends Exception {

    public IMDBCommonException(String message) {
        super(message);
    }
}

package com.fenvolin.lib.im;

/**
 * 聊天收发、上传与登录过程中的错误
 */
public class IMException extends Exception {

    public IMException(String message) {
        super(message);
    }

    public IMException(String message, Throwable cause) {
        super(message, cause);
    }
}

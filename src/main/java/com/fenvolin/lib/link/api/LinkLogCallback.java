package com.fenvolin.lib.link.api;

/**
 * Receives SDK log output, installed through LinkHelper.setLogCallback.
 */
public interface LinkLogCallback {

    /**
     * log日志回调
     * @param level
     *            日志级别
     * @param tag
     *            日志TAG
     * @param msg
     *            日志内容
     * @param t
     *            异常信息
     */
    void log(int level, String tag, String msg, Throwable t);

}

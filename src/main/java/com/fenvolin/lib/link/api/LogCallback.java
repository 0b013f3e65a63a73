package com.fenvolin.lib.link.api;

/**
 * Log 回调
 */

public interface LogCallback {

    /**
     * 输出一条日志
     * @param logType int
     *                日志级别
     * @param tag String
     *                Log Tag 标签
     * @param logInfo String
     *                日志内容
     * @param tr Throwable
     *           异常信息
     */
    void log(int logType, String tag, String logInfo, Throwable tr);
}

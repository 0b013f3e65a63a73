package com.jalnelix.android.lib.wdaccount.core.monitor;

/**
 * 事件监控器
 *
 */
public interface EventMonitor {

    // 打印事件日志
    void logEventWithDetails(String key, String description, String... args);

    // 打印事件
    void logEvent(String... keys);

    // 上报错误
    void logError(String... errors);
}

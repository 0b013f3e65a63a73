package com.jalnelix.android.lib.crash;

/**
 * Where the crash library logs.
 */
public interface ILogger {
    void d(String tag, String msg);

    void i(String tag, String msg);

    void w(String tag, String msg, Throwable tr);

    void e(String tag, String msg, Throwable tr);
}

package com.jalnelix.android.lib.adaptee;

/**
 * Writes the network layer's debug output.
 */
public interface Logger {
    void log(String tag, String msg);

    void log(String tag, Throwable throwable);

    void log(String tag, String msg, Object arg);

    void log(String tag, String msg, Object arg1, Object arg2);

    void log(String tag, String msg, Object arg1, Object arg2, Object arg3);
}

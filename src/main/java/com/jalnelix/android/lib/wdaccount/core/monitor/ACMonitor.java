package com.jalnelix.android.lib.wdaccount.core.monitor;

/**
 * Where the account library reports its events. An implementation gives monitor, report and
 * trackEvent; the other names the library calls hand their data on to those.
 */
public interface ACMonitor {

    void monitor(String... data);

    void report(String... data);

    void trackEvent(String page, String arg1, String... params);

    default void trackEvent(String[] data) {
        report(data);
    }

    default void track(String... data) {
        report(data);
    }

    default void trace(String... data) {
        report(data);
    }

    default void record(String... data) {
        report(data);
    }

    default void recordEvent(String... data) {
        report(data);
    }

    default void log(String... data) {
        monitor(data);
    }

    default void logEvent(String... data) {
        monitor(data);
    }

    default void logError(String... data) {
        monitor(data);
    }

    default void reportError(String... data) {
        monitor(data);
    }

    default void trackError(String... data) {
        monitor(data);
    }
}

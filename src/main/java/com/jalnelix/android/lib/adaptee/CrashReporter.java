package com.jalnelix.android.lib.adaptee;

/**
 * Reports a caught error to the app's crash collection.
 */
public interface CrashReporter {
    void report(Throwable throwable);
}

/*
 * Sink through which SDKManager and SDKInitTimer route their log messages.
 */
package com.jalnelix.sdkmanager.api;

public interface SDKLogger {
    void info(String info);

    void debug(String msg);
}

package com.jalnelix.android.lib.wdaccount.core.monitor;

/**
 * A monitor the host app may hand to ACCoreConfig; held there for the host, the library calls nothing on it.
 */
public interface BjMonitorAdapter {
}

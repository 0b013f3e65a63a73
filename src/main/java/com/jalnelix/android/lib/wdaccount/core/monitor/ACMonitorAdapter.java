package com.jalnelix.android.lib.wdaccount.core.monitor;

/**
 * The monitor adapter ACConfig takes from the host app and passes on to ACCoreConfig.
 */
public interface ACMonitorAdapter extends BjMonitorAdapter {
}

package com.jalnelix.android.lib.wdaccount.core.monitor;

import java.util.Map;

/**
 * A monitor the host app may hand to ACCoreConfig; events tracked elsewhere are mirrored to it.
 */
public interface BjMonitorAdapter {
    void onEvent(Map<String, String> event);
}

/*
 * Receives a map of dimension names to values to report in one call.
 */
package com.jalnelix.android.lib.wdaccount.core.monitor;

import java.util.Map;

/**
 * 通过map上报一些数据
 *
 */
public interface MapReporter {
    
    void report(Map<String, String> dimensionMap);
    
}

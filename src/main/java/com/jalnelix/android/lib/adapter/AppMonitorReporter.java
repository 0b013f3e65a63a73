/*
 * Forwards monitor events to AppMonitorAgaent.trackEvent, matching the business type without
 * regard to case and renaming only "WDUpload" to "upload".
 */
package com.jalnelix.android.lib.adapter;

import com.fenvolin.lib.monitor.AppMonitorAgaent;
import com.jalnelix.android.lib.adaptee.Monitor;

import java.util.Map;

@Deprecated
public final class AppMonitorReporter implements Monitor {

    private boolean enabled;

    public AppMonitorReporter() {
        this(false);
    }

    public AppMonitorReporter(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public void track(String bizType, Map<String, String> attrMap) {
        // "THOR" and "thor" both go out as "thor"; unmatched types, null included, are passed on
        // exactly as given.
        if ("thor".equalsIgnoreCase(bizType)) {
            AppMonitorAgaent.trackEvent("thor", attrMap);
        } else if ("httpdns".equalsIgnoreCase(bizType)) {
            AppMonitorAgaent.trackEvent("httpdns", attrMap);
        } else if ("WDUpload".equalsIgnoreCase(bizType)) {
            AppMonitorAgaent.trackEvent("upload", attrMap);
        } else {
            AppMonitorAgaent.trackEvent(bizType, attrMap);
        }
    }
}

/*
 * Forwards monitor events to AppMonitorAgaent.trackEvent and passes the data map on unchanged.
 * Only the event name is rewritten, and only for three known ids.
 */
package com.jalnelix.android.lib.adapter;

import com.fenvolin.lib.monitor.AppMonitorAgaent;
import com.jalnelix.android.lib.adaptee.Monitor;

import java.util.Map;

/**
 * AppMonitor 上报的 Adapter
 */

@Deprecated
public final class AppMonitorAdapter implements Monitor {
    private boolean debug;

    public AppMonitorAdapter() {
        this(false);
    }

    public AppMonitorAdapter(boolean debug) {
        this.debug = debug;
    }

    @Override
    public void track(String eventId, Map<String, String> data) {
        // Known ids are matched without regard to case and replaced by a fixed lowercase name, so
        // "THOR" is sent as "thor" and "WDUpload" is sent as "upload".
        if ("thor".equalsIgnoreCase(eventId)) {
            AppMonitorAgaent.trackEvent("thor", data);
        } else if ("httpdns".equalsIgnoreCase(eventId)) {
            AppMonitorAgaent.trackEvent("httpdns", data);
        } else if ("WDUpload".equalsIgnoreCase(eventId)) {
            // upload 的统计名是 "upload"
            AppMonitorAgaent.trackEvent("upload", data);
        } else {
            // Any other id is passed through exactly as given, case included.
            AppMonitorAgaent.trackEvent(eventId, data);
        }
    }

}

/*
 * Supplies the event tracker that the account code reports events and errors to. init clears the
 * map and registers a UtEventTracker under the hz key, and getMonitor looks that key up.
 */
package com.jalnelix.android.lib.wdaccount.core.monitor;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import melrelor.track.UtEventTracker;

public enum ACMonitorManager {

    INSTANCE;

    private static final String KEY_BJ_MONITOR = "bjMonitor";
    private static final String KEY_HZ_MONITOR = "hzMonitor";

    private static Map<String, ACMonitor> monitorMap = new ConcurrentHashMap<>();

    public void init() {
        monitorMap.clear();
        ACMonitor monitor = new UtEventTracker();
        INSTANCE.addMonitor(KEY_HZ_MONITOR, monitor);
    }

    private void addMonitor(String monitorName, ACMonitor monitor) {
        monitorMap.put(monitorName, monitor);
    }

    public ACMonitor getMonitor() {
        return getMonitorByName(KEY_HZ_MONITOR);
    }

    private ACMonitor getMonitorByName(String monitorName) {
        // Before init has run, each call builds a new, unregistered UtEventTracker, so callers
        // still get a tracker.
        if (!monitorMap.containsKey(monitorName)) {
            return new UtEventTracker();
        }
        return monitorMap.get(monitorName);
    }
}

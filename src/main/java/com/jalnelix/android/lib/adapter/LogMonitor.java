/*
 * Writes each monitor event to Logcat under the "thor-monitor-log" tag. The output is framed by
 * start and end banners, with the event id followed by one line per data entry.
 */
package com.jalnelix.android.lib.adapter;

import android.util.Log;

import com.jalnelix.android.lib.adaptee.Monitor;

import java.util.Map;

public final class LogMonitor implements Monitor {
    @Override
    public void track(String eventId, Map<String, String> data) {
        // When data is null, nothing is logged at all, not even the event id.
        if (data == null) return;

        Log.i("thor-monitor-log", "++++++++++++++++++++++++++monitor start++++++++++++++++++++++++++++++++");

        Log.i("thor-monitor-log", String.format("origin %s", eventId));

        // Entries are written as "key=value", in the map's own iteration order.
        for (String key : data.keySet()) {
            Log.i("thor-monitor-log", String.format("%s=%s", key, data.get(key)));
        }
        Log.i("thor-monitor-log", "++++++++++++++++++++++++++monitor end++++++++++++++++++++++++++++++++++++");
    }
}

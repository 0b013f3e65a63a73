/*
 * Writes each monitor event to Logcat at info level under "thor-monitor-log": a start banner, the
 * business id, one key=value line per attribute and an end banner.
 */
package com.jalnelix.android.lib.adapter;

import android.util.Log;

import com.jalnelix.android.lib.adaptee.Monitor;

import java.util.Map;

public final class MonitorLogger implements Monitor {

    @Override
    public void track(String bizId, Map<String, String> attrMap) {
        // A null map logs nothing, not even the banners.
        if (attrMap == null)
            return;

        Log.i("thor-monitor-log", "++++++++++++++++++++++++++monitor start++++++++++++++++++++++++++++++++");

        Log.i("thor-monitor-log", String.format("origin %s", bizId));
        for (String key : attrMap.keySet()) {
            Log.i("thor-monitor-log", String.format("%s=%s", key, attrMap.get(key)));
        }
        Log.i("thor-monitor-log", "++++++++++++++++++++++++++monitor end++++++++++++++++++++++++++++++++++++");
    }
}

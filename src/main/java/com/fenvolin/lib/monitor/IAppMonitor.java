package com.fenvolin.lib.monitor;

import android.content.Context;

import java.util.Map;

/**
 * The app's monitoring back end: page visits, errors, custom events, network and speed-test
 * reports. {@link AppMonitorAgaent} forwards to the installed one. sampling true lets the back end
 * drop part of the reports.
 */
public interface IAppMonitor {

    void onResume(Context context);

    void onPause(Context context);

    void reportException(Throwable e);

    void reportException(Throwable e, boolean sampling);

    void reportError(String info);

    void reportError(String info, boolean sampling);

    void trackEvent(String eventId);

    void trackEvent(String eventId, Map<String, String> params);

    void trackEvent(String eventId, Map<String, String> params, boolean sampling);

    void trackErrorMonitorEvent(MonitorConstants.ErrorType eventId, Map<String, String> params);

    void trackErrorMonitorEvent(MonitorConstants.ErrorType eventId, Map<String, String> params, boolean sampling);

    void reportNetworkMonitor(NetworkMonitorData data);

    void reportNetworkMonitor(NetworkMonitorData data, boolean sampling);

    void testSpeed(SpeedTestResult result);

    /** One report in how many is kept for requests to this URL (1 keeps all). */
    int getSampling(String domain);

    /** Whether the URL is an image download (image CDN). */
    boolean isImageRequest(String domain);

    void printConsoleLog(String level, String info);
}

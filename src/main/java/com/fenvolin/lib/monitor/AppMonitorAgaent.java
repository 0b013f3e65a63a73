package com.fenvolin.lib.monitor;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Static entry to the app monitor. Until {@link #init(IAppMonitor)} has run, every report is
 * dropped, {@link #hasConfig()} is false and the queries answer with defaults.
 */
public final class AppMonitorAgaent {

    private static volatile IAppMonitor sMonitor;

    private AppMonitorAgaent() {
    }

    public static void init(IAppMonitor monitor) {
        sMonitor = monitor;
    }

    /** Installs the Tencent-backed monitor with these keys. */
    public static void init(Context context, String buglyAppKey, String mtaAppKey) {
        sMonitor = new MTAAppMonitor(context, buglyAppKey, mtaAppKey);
    }

    public static IAppMonitor getMonitor() {
        return sMonitor;
    }

    /** Whether a monitor is installed. */
    public static boolean hasConfig() {
        return sMonitor != null;
    }

    public static void onResume(Context context) {
        IAppMonitor m = sMonitor;
        if (m != null) {
            m.onResume(context);
        }
    }

    public static void onPause(Context context) {
        IAppMonitor m = sMonitor;
        if (m != null) {
            m.onPause(context);
        }
    }

    public static void reportException(Throwable e) {
        reportException(e, false);
    }

    public static void reportException(Throwable e, boolean sampling) {
        IAppMonitor m = sMonitor;
        if (m != null) {
            m.reportException(e, sampling);
        }
    }

    public static void reportError(String info) {
        reportError(info, false);
    }

    public static void reportError(String info, boolean sampling) {
        IAppMonitor m = sMonitor;
        if (m != null) {
            m.reportError(info, sampling);
        }
    }

    public static void trackEvent(String eventId) {
        trackEvent(eventId, new HashMap<String, String>(), false);
    }

    public static void trackEvent(String eventId, Map<String, String> params) {
        trackEvent(eventId, params, false);
    }

    public static void trackEvent(String eventId, Map<String, String> params, boolean sampling) {
        IAppMonitor m = sMonitor;
        if (m != null) {
            m.trackEvent(eventId, params, sampling);
        }
    }

    public static void trackErrorMonitorEvent(MonitorConstants.ErrorType type, Map<String, String> params) {
        trackErrorMonitorEvent(type, params, false);
    }

    public static void trackErrorMonitorEvent(MonitorConstants.ErrorType type, Map<String, String> params, boolean sampling) {
        IAppMonitor m = sMonitor;
        if (m != null) {
            m.trackErrorMonitorEvent(type, params, sampling);
        }
    }

    public static void reportNetworkMonitor(NetworkMonitorData data) {
        reportNetworkMonitor(data, false);
    }

    public static void reportNetworkMonitor(NetworkMonitorData data, boolean sampling) {
        IAppMonitor m = sMonitor;
        if (m != null) {
            m.reportNetworkMonitor(data, sampling);
        }
    }

    public static void testSpeed(SpeedTestResult result) {
        IAppMonitor m = sMonitor;
        if (m != null) {
            m.testSpeed(result);
        }
    }

    /** 1 (keep every report) without a monitor. */
    public static int getSampling(String url) {
        IAppMonitor m = sMonitor;
        return m == null ? 1 : m.getSampling(url);
    }

    public static boolean isImageRequest(String url) {
        IAppMonitor m = sMonitor;
        return m != null && m.isImageRequest(url);
    }

    public static void printConsoleLog(String level, String info) {
        IAppMonitor m = sMonitor;
        if (m != null) {
            m.printConsoleLog(level, info);
        }
    }
}

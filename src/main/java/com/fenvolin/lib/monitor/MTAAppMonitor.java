/*
 * Implements the monitor interface by forwarding lifecycle calls, exceptions, error text, custom
 * events, network measurements and speed-test results to MTAReporter, and prints console logs
 * through BuglyLog. Construction stores the context and configuration, initializes MTAReporter
 * only when the configuration enables MTA, and then runs MonitorInitializer with the same
 * configuration. Each reporting method runs its guard clauses in turn and calls MTAReporter only
 * if MTA is enabled. A shared gate drops reports whenever LoggerConfig reports logging enabled
 * while AppMonitorConfig is not in debug mode.
 */
package com.fenvolin.lib.monitor;

import android.content.Context;
import android.text.TextUtils;

import com.fenvolin.lib.log.LoggerConfig;
import com.tencent.bugly.crashreport.BuglyLog;

import java.util.HashMap;
import java.util.Map;

public class MTAAppMonitor implements IAppMonitor {
    private Context mContext;
    private TMonitorConfigration mConfigration;

    public MTAAppMonitor(Context context) {
        this(context, null, null);
    }

    /**
     * Builds a configuration from the two keys with every other Builder default, so mtaEnable
     * stays false and MTAReporter is not initialized; the one-argument form passes null for both
     * keys.
     */
    public MTAAppMonitor(Context context, String buglyAppKey, String mtaAppKey) {
        this(
          context,
          new TMonitorConfigration.Builder().setBuglyAppKey(buglyAppKey).setMtaAppKey(mtaAppKey).build()
        );
    }

    /**
     * The configuration must be non-null, since its isMTAEnable is read here and in every
     * reporting method; MTAReporter is initialized before MonitorInitializer runs.
     */
    public MTAAppMonitor(Context context, TMonitorConfigration configration) {
        this.mContext = context;
        this.mConfigration = configration;
        if (mConfigration.isMTAEnable()) {
            MTAReporter.getInstance(mContext).init(configration);
        }
        new MonitorInitializer(context).init(configration);
    }

    @Override
    public void onResume(Context context) {
        if (context == null) {
            return;
        }
        // Skips the report when logging is enabled but debug mode is off; with debug on, or with
        // logging off, the call goes through.
        if (LoggerConfig.isEnable() && !AppMonitorConfig.isDebug()) {
            return;
        }
        if (mConfigration.isMTAEnable()) {
            MTAReporter.getInstance(this.mContext).onResume(context);
        }
    }

    @Override
    public void onPause(Context context) {
        if (mContext == null) {
            return;
        }
        if (LoggerConfig.isEnable() && !AppMonitorConfig.isDebug()) {
            return;
        }
        if (mConfigration.isMTAEnable()) {
            MTAReporter.getInstance(mContext).onPause(context);
        }
    }

    @Override
    public void reportException(Throwable e) {
        reportException(e, false);
    }

    @Override
    public void reportException(Throwable e, boolean sampling) {
        if (mContext == null) {
            return;
        }
        if (e == null) {
            return;
        }
        if (LoggerConfig.isEnable() && !AppMonitorConfig.isDebug()) {
            return;
        }
        if (mConfigration.isMTAEnable()) {
            MTAReporter.getInstance(mContext).reportException(e, sampling);
        }
    }

    @Override
    public void reportError(String info) {
        reportError(info, false);
    }

    @Override
    public void reportError(String info, boolean sampling) {
        if (mContext == null) {
            return;
        }
        if (TextUtils.isEmpty(info)) {
            return;
        }
        if (LoggerConfig.isEnable() && !AppMonitorConfig.isDebug()) {
            return;
        }
        if (mConfigration.isMTAEnable()) {
            MTAReporter.getInstance(mContext).reportError(info, sampling);
        }
    }

    @Override
    public void trackEvent(String eventId) {
        trackEvent(eventId, new HashMap<String, String>());
    }

    @Override
    public void trackEvent(String eventId, Map<String, String> params) {
        trackEvent(eventId, params, false);
    }

    /**
     * The shorter overloads reach this one with an empty map for params and false for sampling;
     * eventId is passed on without a null or empty check.
     */
    @Override
    public void trackEvent(String eventId, Map<String, String> params, boolean sampling) {
        if (mContext == null) {
            return;
        }
        if (LoggerConfig.isEnable() && !AppMonitorConfig.isDebug()) {
            return;
        }

        if (mConfigration.isMTAEnable()) {
            MTAReporter.getInstance(mContext).trackEvent(eventId, params, sampling);
        }
    }

    @Override
    public void trackErrorMonitorEvent(MonitorConstants.ErrorType eventId, Map<String, String> params) {
        trackErrorMonitorEvent(eventId, params, false);
    }

    /**
     * The error type's toString value becomes the event id, and the event goes through the same
     * MTAReporter trackEvent path as custom events; nothing is sent while NetworkStateChecker
     * reports no network.
     */
    @Override
    public void trackErrorMonitorEvent(MonitorConstants.ErrorType eventId, Map<String, String> params, boolean sampling) {
        if (LoggerConfig.isEnable() && !AppMonitorConfig.isDebug()) {
            return;
        }
        if (!NetworkStateChecker.isNetworkAvailable(mContext)) {
            return;
        }
        if (mConfigration.isMTAEnable()) {
            MTAReporter.getInstance(mContext).trackEvent(eventId.toString(), params, sampling);
        }
    }

    @Override
    public void reportNetworkMonitor(NetworkMonitorData data) {
        reportNetworkMonitor(data, false);
    }

    /**
     * Requires a non-null context and data and passes the shared gate; it also drops the data when
     * no network is available, before anything reaches MTAReporter.
     */
    @Override
    public void reportNetworkMonitor(NetworkMonitorData data, boolean sampling) {
        if (mContext == null) {
            return;
        }
        if (data == null) {
            return;
        }
        if (LoggerConfig.isEnable() && !AppMonitorConfig.isDebug()) {
            return;
        }
        if (!NetworkStateChecker.isNetworkAvailable(mContext)) {
            return;
        }
        if (mConfigration.isMTAEnable()) {
            MTAReporter.getInstance(mContext).reportNetworkMonitor(data, sampling);
        }
    }

    @Override
    public void testSpeed(SpeedTestResult result) {
        if (mContext == null) {
            return;
        }
        if (result == null) {
            return;
        }
        if (LoggerConfig.isEnable() && !AppMonitorConfig.isDebug()) {
            return;
        }
        if (mConfigration.isMTAEnable()) {
            MTAReporter.getInstance(mContext).testSpeed(result);
        }
    }

    @Override
    public int getSampling(String domain) {
        if (TextUtils.isEmpty(domain)) {
            return 0;
        }

        if (isImageRequest(domain)) {
            return 10;
        } else {
            return 1;
        }
    }

    @Override
    public boolean isImageRequest(String domain) {
        if (TextUtils.isEmpty(domain)) {
            return false;
        }

        return (domain.indexOf("http://img") >= 0 || domain.indexOf("geilicdn") > 0);
    }

    /**
     * Does nothing if either level or info is empty; otherwise level is passed as the tag to
     * BuglyLog.e, so every message is written at error level.
     */
    @Override
    public void printConsoleLog(String level, String info) {
        if (TextUtils.isEmpty(level) || TextUtils.isEmpty(info)) {
            return;
        }
        BuglyLog.e(level, info);
    }
}

package com.fenvolin.lib.monitor;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;
import android.text.TextUtils;

import com.tencent.bugly.crashreport.CrashReport;

import java.util.List;
import java.util.Set;

/**
 * Starts Bugly crash reporting with the configured app key, user id and channel, and the native
 * crash and ANR switches. Skipped without an app key, and in processes listed in
 * {@link TMonitorConfigration#excludeProcessSet()}.
 */
class MonitorInitializer {

    private final Context context;

    MonitorInitializer(Context context) {
        this.context = context == null ? null : context.getApplicationContext() != null
                ? context.getApplicationContext() : context;
    }

    void init(TMonitorConfigration config) {
        if (context == null || config == null || TextUtils.isEmpty(config.buglyAppKey())) {
            return;
        }
        Set<String> excluded = config.excludeProcessSet();
        String process = currentProcessName();
        if (excluded != null && process != null && excluded.contains(process)) {
            return;
        }
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(context);
        strategy.setEnableNativeCrashMonitor(config.isBuglyNativeCrashEnable());
        strategy.setEnableANRCrashMonitor(config.isBuglyANREnable());
        strategy.setAppChannel(config.getAppChannel());
        // Only the main process reports, so crashes of helper processes are not counted twice.
        strategy.setUploadProcess(process == null || process.equals(context.getPackageName()));
        CrashReport.initCrashReport(context, config.buglyAppKey(), AppMonitorConfig.isDebug(), strategy);
        CrashReport.setUserId(config.getUserID());
    }

    private String currentProcessName() {
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
            if (processes != null) {
                int pid = Process.myPid();
                for (ActivityManager.RunningAppProcessInfo info : processes) {
                    if (info.pid == pid) {
                        return info.processName;
                    }
                }
            }
        } catch (Exception ignored) {
        }
        return null;
    }
}

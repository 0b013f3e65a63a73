package com.jalnelix.android.lib.taskgraph;

import android.app.ActivityManager;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.List;

/**
 * Process-wide state of the task graph: the application, whether this is the main process, the
 * main-thread handler and the place task failures are reported.
 */
public final class TaskGraphEnv {
    private static final String TAG = "TaskGraph";

    private static volatile Application sApplication;
    private static volatile Boolean sMainProcess;
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    private TaskGraphEnv() {
    }

    /**
     * Stores the application and starts tracking its activities for TaskGraphHelper.
     */
    public static void init(Application application) {
        if (application == null || sApplication == application) {
            return;
        }
        sApplication = application;
        TaskGraphHelper.attach(application);
    }

    public static Application getApplication() {
        return sApplication;
    }

    /**
     * True when this process carries the package's own name (or its name can't be read); false
     * before init.
     */
    public static boolean isMainProcess() {
        Application application = sApplication;
        if (application == null) {
            return false;
        }
        if (sMainProcess == null) {
            sMainProcess = application.getPackageName().equals(currentProcessName(application));
        }
        return sMainProcess;
    }

    private static String currentProcessName(Application application) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
            String name = Application.getProcessName();
            if (name != null) {
                return name;
            }
        }
        ActivityManager manager = (ActivityManager) application.getSystemService(Application.ACTIVITY_SERVICE);
        int pid = android.os.Process.myPid();
        List<ActivityManager.RunningAppProcessInfo> infos = manager == null ? null : manager.getRunningAppProcesses();
        if (infos != null) {
            for (ActivityManager.RunningAppProcessInfo info : infos) {
                if (info.pid == pid) {
                    return info.processName;
                }
            }
        }
        return application.getPackageName();
    }

    public static void handleException(Throwable throwable) {
        Log.e(TAG, "task failed", throwable);
    }

    public static void post(Runnable runnable) {
        sMainHandler.post(runnable);
    }

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }
}

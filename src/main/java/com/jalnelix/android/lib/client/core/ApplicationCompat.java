package com.jalnelix.android.lib.client.core;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;

import java.lang.reflect.Method;

/**
 * The running Application, found through ActivityThread, and whether it is debuggable.
 */
public final class ApplicationCompat {
    private static volatile Application sApplication;

    private ApplicationCompat() {
    }

    @SuppressLint("PrivateApi")
    public static Context getApplicationContext() {
        if (sApplication == null) {
            synchronized (ApplicationCompat.class) {
                if (sApplication == null) {
                    try {
                        Class<?> activityThread = Class.forName("android.app.ActivityThread");
                        Method current = activityThread.getMethod("currentApplication");
                        sApplication = (Application) current.invoke(null);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return sApplication;
    }

    public static boolean isDebuggable() {
        Context context = getApplicationContext();
        if (context == null) {
            return false;
        }
        ApplicationInfo info = context.getApplicationInfo();
        return info != null && (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}

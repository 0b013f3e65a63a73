/*
 * Process-wide media settings: a lazily created singleton whose init stores the application
 * context and starts MediaRuntime unless ConfigMap reports a fast app, plus a static, cached check
 * of whether the app is debuggable.
 */
package com.jalnelix.android.lib.media.mediakit;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.jalnelix.android.lib.configmap.ConfigMap;

import melrelor.core.MediaRuntime;

public class MediaEnvironment {
    /**
     * Created with double-checked locking; volatile makes the instance written under the lock
     * visible to threads that read it outside the lock.
     */
    private static volatile MediaEnvironment instance;

    private static Context appContext;

    /**
     * null means the flag has not been computed yet.
     */
    private static volatile Boolean debuggable;

    public static MediaEnvironment getInstance() {
        if (instance==null) {
            synchronized (MediaEnvironment.class) {
                if (instance == null) {
                    instance = new MediaEnvironment();
                }
            }
        }
        return instance;
    }

    private MediaEnvironment() {
    }

    public static Context getAppContext() {
        return appContext;
    }

    /**
     * Stores the application context rather than the caller's, so the static field does not hold
     * an Activity; a null argument leaves any earlier context in place.
     */
    public void init(Context appContext) {
        if (appContext!=null) {
            MediaEnvironment.appContext = appContext.getApplicationContext();
        }
        if (!ConfigMap.getDefault().isFastApp()) {
            MediaRuntime.start();
        }
    }

    /**
     * Returns false without caching while no context or ApplicationInfo is available, so a call
     * after init still reads the real flag.
     */
    public static boolean isDebuggable() {
        if (debuggable!=null) {
            return debuggable;
        }

        Context appContext=MediaEnvironment.appContext;
        if (appContext==null) {
            return false;
        }

        ApplicationInfo applicationInfo=appContext.getApplicationInfo();
        if (applicationInfo==null) {
            return false;
        }

        debuggable=MediaEnvironment.isDebuggable(applicationInfo);
        return debuggable;
    }

    private static boolean isDebuggable(ApplicationInfo applicationInfo) {
        return (applicationInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}

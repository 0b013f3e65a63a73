/*
 * Finds the running Application without a Context by calling hidden framework methods through
 * reflection. It tries AppGlobals.getInitialApplication first and, if that throws,
 * ActivityThread.currentApplication, then caches the result in a static field.
 */
package com.jalnelix.android.lib.ut.util;

import android.app.Application;

import java.lang.reflect.Method;

public class ApplicationHolder {

    private static Application cachedApplication;

    /**
     * Only a non-null result is cached, so if lookup fails the reflection is retried on the next
     * call. There is no locking around the cache.
     */
    public static Application getApplication() {
        if (cachedApplication == null) {
            cachedApplication = findApplication();
        }
        return cachedApplication;
    }

    private static Application findApplication() {
        Application application = null;
        try {
            Class applicationClass = Class.forName("android.app.AppGlobals");
            Method currentApplication = applicationClass.getDeclaredMethod("getInitialApplication");
            currentApplication.setAccessible(true);
            application = (Application) currentApplication.invoke(null);
        } catch (Exception e) {
            try {
                Class applicationClass = Class.forName("android.app.ActivityThread");
                Method currentApplication = applicationClass.getDeclaredMethod("currentApplication");
                currentApplication.setAccessible(true);
                application = (Application) currentApplication.invoke(null);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
        return application;
    }
}

/*
 * Finds the running Application by reflection on two android.app framework classes, trying
 * AppGlobals.getInitialApplication first and ActivityThread.currentApplication if that throws, and
 * returns null when both fail.
 */
package com.jalnelix.android.lib.safemode.core;

import android.app.Application;

import java.lang.reflect.Method;

public class ApplicationProvider {
    private static Application sApplication;

    public static Application getApplication() {
        if (sApplication != null) {
            return sApplication;
        }

        return findApplication();
    }

    private static Application findApplication() {
        Application application = null;
        try {
            // Any exception from this first lookup, such as a missing class or method, moves on to
            // the second lookup; an error there is printed and null is returned.
            Class appGlobalsClass = Class.forName("android.app.AppGlobals");
            Method method = appGlobalsClass.getDeclaredMethod("getInitialApplication");
            method.setAccessible(true);
            application = (Application) method.invoke(null);
        } catch (Exception e) {
            try {
                Class clazz = Class.forName("android.app.ActivityThread");
                Method method = clazz.getDeclaredMethod("currentApplication");
                method.setAccessible(true);
                application = (Application) method.invoke(null);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
        return application;
    }
}

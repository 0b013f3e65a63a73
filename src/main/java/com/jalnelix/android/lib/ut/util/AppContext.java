/*
 * Finds the process's Application object without being handed a Context, by calling hidden
 * framework methods through reflection. It tries android.app.AppGlobals.getInitialApplication
 * first and falls back to android.app.ActivityThread.currentApplication. The result is cached in a
 * static field after the first successful lookup.
 */
package com.jalnelix.android.lib.ut.util;

import android.app.Application;

import java.lang.reflect.Method;

public class AppContext {
    private static Application application;

    public static Application getApplication() {
        // A null result is not cached, so a failed lookup is tried again on the next call; the
        // check is unsynchronized, so concurrent first calls may each perform the lookup.
        if (application == null) {
            application = loadApplication();
        }
        return application;
    }

    private static Application loadApplication() {
        Application app = null;
        try {
            Class globalClass = Class.forName("android.app.AppGlobals");
            Method getter = globalClass.getDeclaredMethod("getInitialApplication");
            getter.setAccessible(true);
            app = (Application) getter.invoke(null);
        } catch (Exception e) {
            // Any failure of the first reflective call, including a missing class or method, moves
            // on to this fallback; if both fail, null is returned.
            try {
                Class globalClass = Class.forName("android.app.ActivityThread");
                Method getter = globalClass.getDeclaredMethod("currentApplication");
                getter.setAccessible(true);
                app = (Application) getter.invoke(null);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
        return app;
    }
}

/*
 * Holds one process-wide AppLifecycleDispatcher. It is created and registered with the Application
 * passed to the first getInstance call, and this class adds and removes lifecycle listeners on it.
 */
package com.jalnelix.android.lib.lifecycle.app;

import android.app.Application;

import com.jalnelix.android.lib.lifecycle.core.LifecycleListener;

public class AppLifecycleHelper {
    private static volatile AppLifecycleHelper instance;
    private final AppLifecycleDispatcher appLifecycle;

    private AppLifecycleHelper(Application application) {
        this.appLifecycle = new AppLifecycleDispatcher(application);
        this.appLifecycle.register();
    }

    AppLifecycleDispatcher getAppLifecycle() {
        return this.appLifecycle;
    }

    public static AppLifecycleHelper getInstance(Application application) {
        // Double-checked locking on a volatile field creates the instance only once. Later calls
        // ignore their Application argument and return the first instance.
        if (instance == null) {
            synchronized (AppLifecycleHelper.class) {
                if (instance == null) {
                    instance = new AppLifecycleHelper(application);
                }
            }
        }
        return instance;
    }

    public void registerLifecycleListener(LifecycleListener listener) {
        // Locks on the dispatcher in addition to the list lock that addLifecycleListener takes
        // internally.
        synchronized (this.appLifecycle) {
            this.appLifecycle.addLifecycleListener(listener);
        }
    }

    public void unregisterLifecycleListener(LifecycleListener listener) {
        synchronized (this.appLifecycle) {
            this.appLifecycle.removeLifecycleListener(listener);
        }
    }

    public void cleanup() {
        // The singleton is not reset, so getInstance afterwards returns this same helper with its
        // dispatcher unregistered and empty.
        this.appLifecycle.destroy();
    }
}

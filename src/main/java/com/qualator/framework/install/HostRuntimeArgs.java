package com.qualator.framework.install;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;

/**
 * The host app's runtime objects, set once when the framework is installed and read by every
 * bundle component.
 */
public final class HostRuntimeArgs {
    public static Application mApplication;
    public static Context mBaseContext;
    public static Resources mHostResources;

    private HostRuntimeArgs() {
    }
}

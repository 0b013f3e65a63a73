// Stand-in for the native VSS (region space) shrinker ShrinkVssMonitor drives: no ART region space to shrink on this host, so init reports failure.
package com.jalnelix.android.lib.shrinkvss;

import android.content.Context;

public final class c_2 {

    /** Init failed: the host has no region space to shrink. */
    private static final int UNSUPPORTED = -1;

    /** Result listener: virtual size, current region space, shrink step and success. */
    public interface b {
        void a(long vss, long crs, long shrinkStep, boolean success);
    }

    /** Settings: c the VSS ratio that triggers a shrink, i the result listener. */
    public static final class Config {
        public float c;
        public b i;
    }

    private c_2() {
    }

    /** A new config; the monitor also calls this when the app goes to the background. */
    public static Config a() {
        return new Config();
    }

    public static int a(Context context, Config config) {
        return UNSUPPORTED;
    }

    /** The app is in the foreground again: nothing was shrunk here, so nothing to restore. */
    public static void b() {
    }
}

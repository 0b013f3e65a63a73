// Stand-in for the native TurboDex library: tells ART from Dalvik; the native dex2oat switch is not available here.
package com.jalnelix.android.lib.turbodex;

import android.content.Context;

public final class TurboDex {

    private static volatile boolean debugMode;

    private TurboDex() {
    }

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    /** ART reports a VM version of 2 or higher; Dalvik reports 1.x. */
    public static boolean isArt() {
        String version = System.getProperty("java.vm.version");
        return version != null && !version.startsWith("1.");
    }

    /** Switching dex2oat needs the native hook, which this build has not: always reports failure. */
    public static boolean setDex2oatDisabled(Context context, boolean disabled) {
        return false;
    }

    /** Without the native hook dex2oat is never switched off. */
    public static boolean isDex2oatDisabled(Context context) {
        return false;
    }

    public static String getSdkVersion() {
        return "stand-in";
    }
}

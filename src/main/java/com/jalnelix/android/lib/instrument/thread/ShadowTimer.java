/*
 * Static factories for java.util.Timer whose background thread is named either by the prefix
 * itself or, when a postfix is given, by the name ShadowThread.makeThreadName builds from both.
 */
package com.jalnelix.android.lib.instrument.thread;

import java.util.Timer;

public class ShadowTimer {

    public static Timer newTimer(String prefix) {
        return new Timer(prefix);
    }

    public static Timer newTimer(String prefix, String postfix) {
        return new Timer(ShadowThread.makeThreadName(prefix, postfix));
    }

    /**
     * With isDaemon true the JVM can exit while this timer's thread is still alive.
     */
    public static Timer newTimer(boolean isDaemon, String prefix) {
        return new Timer(prefix, isDaemon);
    }

    public static Timer newTimer(String prefix, boolean isDaemon, String postfix) {
        return new Timer(ShadowThread.makeThreadName(prefix, postfix), isDaemon);
    }
}

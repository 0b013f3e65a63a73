// Stand-in for the maker's modified Tinker (com.jalnelix.tinker), a fork of Tencent's Tinker that no registry serves: the engine's log, handed on to android.util.Log.
package com.jalnelix.tinker.log;

import android.util.Log;

public final class TinkerLog {
    private TinkerLog() {
    }

    public static void info(String tag, String message) {
        Log.i(tag, message);
    }

    public static void error(String tag, String message) {
        Log.e(tag, message);
    }

    /** The message is a String.format pattern, e.g. ("download code !=200 it is %s", 404). */
    public static void error(String tag, String format, Object... args) {
        Log.e(tag, String.format(format, args));
    }

    public static void error(String tag, Throwable e) {
        Log.e(tag, String.valueOf(e), e);
    }
}

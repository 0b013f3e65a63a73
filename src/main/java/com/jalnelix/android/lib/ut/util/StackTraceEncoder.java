package com.jalnelix.android.lib.ut.util;

/**
 * Puts a printed stack trace on one line for a log field: line breaks and tabs are escaped.
 */
public final class StackTraceEncoder {

    private StackTraceEncoder() {
    }

    public static String encode(String stackTrace) {
        if (stackTrace == null) {
            return "";
        }
        return stackTrace.replace("\r", "").replace("\n", "\\n").replace("\t", "\\t");
    }
}

// Stand-in for Chromium's base Log (org.chromium.base), which no registry serves: formats and hands on to android.util.Log.
package org.chromium.base;

public class Log {

    private static String format(String messageTemplate, Object... args) {
        return args == null || args.length == 0 ? messageTemplate : String.format(messageTemplate, args);
    }

    public static void d(String tag, String messageTemplate, Object... args) {
        android.util.Log.d(tag, format(messageTemplate, args));
    }

    public static void i(String tag, String messageTemplate, Object... args) {
        android.util.Log.i(tag, format(messageTemplate, args));
    }

    public static void w(String tag, String messageTemplate, Object... args) {
        android.util.Log.w(tag, format(messageTemplate, args));
    }

    public static void e(String tag, String messageTemplate, Object... args) {
        android.util.Log.e(tag, format(messageTemplate, args));
    }
}

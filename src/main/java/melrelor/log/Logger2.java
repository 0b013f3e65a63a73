/*
 * Static logging helpers that pass messages to android.util.Log, building each tag from the
 * calling class, method and source line, with an optional prefix.
 */
package melrelor.log;

import android.text.TextUtils;
import android.util.Log;

/**
 * Log工具，类似android的Log工具类
 */
public class Logger2 {


    private static final boolean DEBUG = false;
    /**
     * Public and mutable; a null or empty prefix leaves the tag without a prefix.
     */
    public static String TAG_PREFIX = "wdpos";

    private Logger2() {
    }

    private static String callerTag() {
        StackTraceElement caller = new Throwable().getStackTrace()[2];
        String clazz = caller.getClassName();
        // Drops the package but keeps the $ form for nested classes, e.g. Outer$Inner.
        clazz = clazz.substring(clazz.lastIndexOf(".") + 1);

        String tag = String.format("%s.%s(L:%d)",
                clazz,
                caller.getMethodName(),
                caller.getLineNumber());

        return TextUtils.isEmpty(TAG_PREFIX) ? tag : TAG_PREFIX + ":" + tag;
    }

    public static void debug(String msg) {
        Log.d(callerTag(), msg);
    }

    public static void debug(String msg, Throwable t) {
        Log.d(callerTag(), msg, t);
    }

    public static void error(String msg) {
        Log.e(callerTag(), msg);
    }

    public static void error(String msg, Throwable t) {
        Log.e(callerTag(), msg, t);
    }

    public static void info(String msg) {
        Log.i(callerTag(), msg);
    }

    public static void info(String msg, Throwable t) {
        Log.i(callerTag(), msg, t);
    }

    public static void verbose(String msg) {
        Log.v(callerTag(), msg);
    }

    public static void verbose(String msg, Throwable t) {
        Log.v(callerTag(), msg, t);
    }

    public static void warn(String msg) {
        Log.w(callerTag(), msg);
    }

    public static void warn(String msg, Throwable t) {
        Log.w(callerTag(), msg, t);
    }

    public static void warn(Throwable t) {
        Log.w(callerTag(), t);
    }

    public static void wtf(String msg) {
        Log.wtf(callerTag(), msg);
    }

    public static void wtf(String msg, Throwable t) {
        Log.wtf(callerTag(), msg, t);
    }

    public static void wtf(Throwable t) {
        Log.wtf(callerTag(), t);
    }
}

/*
 * Static wrappers over android.util.Log that build each tag from the calling class, method and
 * line, optionally prefixed by tagPrefix.
 */
package framework.log;

import android.text.TextUtils;
import android.util.Log;

/**
 * 日志打印类，Tag 自动附带调用处的类名、方法名和行号
 */
public class Logger2 {

    /**
     * Can be changed at runtime. Null or empty drops both the prefix and the colon.
     */
    public static String tagPrefix = "wdpos";

    private static final boolean debugEnabled = false;

    private Logger2() {
    }

    //获取方法调用处的Tag
    private static String getCallerTag() {
        StackTraceElement caller = new Throwable().getStackTrace()[2];
        String className = caller.getClassName();
        // Drops the package; a nested class keeps its $ form, e.g. Outer$Inner.
        className = className.substring(className.lastIndexOf(".") + 1);
        String caller_method = String.format("%s.%s(L:%d)", className, caller.getMethodName(), caller.getLineNumber());
        if (TextUtils.isEmpty(tagPrefix)) {
            return caller_method;
        }
        return tagPrefix + ":" + caller_method;
    }

    /**
     * debug log
     */
    public static void debug(String desc) {
        Log.d(getCallerTag(), desc);
    }

    public static void debug(String desc, Throwable tr) {
        Log.d(getCallerTag(), desc, tr);
    }

    /**
     * error log
     */
    public static void error(String desc) {
        Log.e(getCallerTag(), desc);
    }

    public static void error(String desc, Throwable tr) {
        Log.e(getCallerTag(), desc, tr);
    }

    /**
     * info log
     */
    public static void info(String desc) {
        Log.i(getCallerTag(), desc);
    }

    public static void info(String desc, Throwable tr) {
        Log.i(getCallerTag(), desc, tr);
    }

    /**
     * verbose log
     */
    public static void verbose(String desc) {
        Log.v(getCallerTag(), desc);
    }

    public static void verbose(String desc, Throwable tr) {
        Log.v(getCallerTag(), desc, tr);
    }

    /**
     * warn log
     */
    public static void warn(String desc) {
        Log.w(getCallerTag(), desc);
    }

    public static void warn(Throwable tr) {
        Log.w(getCallerTag(), tr);
    }

    public static void warn(String desc, Throwable tr) {
        Log.w(getCallerTag(), desc, tr);
    }

    /**
     * wtf log
     */
    public static void wtf(String desc) {
        Log.wtf(getCallerTag(), desc);
    }

    public static void wtf(String desc, Throwable tr) {
        Log.wtf(getCallerTag(), desc, tr);
    }

    public static void wtf(Throwable tr) {
        Log.wtf(getCallerTag(), tr);
    }

}

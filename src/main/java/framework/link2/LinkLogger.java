package framework.link2;

import melrelor.linkutil.LinkLog;

/**
 * Log of the framework link classes; writes through LinkLog, so lines go to the "wdlink" logger and
 * the callback set on LinkHelper.
 */
public final class LinkLogger {

    private LinkLogger() {
    }

    public static void debug(String log) {
        LinkLog.debug(log);
    }

    public static void debug(String log, Throwable tr) {
        LinkLog.debug(log + " " + android.util.Log.getStackTraceString(tr));
    }

    public static void info(String log) {
        LinkLog.info(log);
    }

    public static void warn(String log) {
        LinkLog.warn(log);
    }

    public static void warn(String log, Throwable tr) {
        LinkLog.warn(log, tr);
    }

    public static void error(String log) {
        LinkLog.error(log);
    }

    public static void error(String log, Throwable tr) {
        LinkLog.error(log, tr);
    }
}

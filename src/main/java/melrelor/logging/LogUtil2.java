/*
 * Static logging helpers that route each severity wrapper (verbose through error, some taking a
 * Throwable) into println, appending a stack trace built by getStackTraceString. The level
 * constants mirror android.util.Log priorities, and the FLAG constants fill println's first
 * argument, which every wrapper here sets to FLAG_NONE. println writes only the message text to
 * standard output and returns 0, so the level, tag and flag reach no sink.
 */
package melrelor.logging;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.UnknownHostException;

public class LogUtil2 {

    /**
     * Private constructor, so the class is used only through its static members.
     */
    private LogUtil2() {
    }

    public static final int LEVEL_VERBOSE = Log.VERBOSE;
    public static final int LEVEL_DEBUG   = Log.DEBUG   ;
    public static final int LEVEL_INFO    = Log.INFO;
    public static final int LEVEL_WARN    = Log.WARN;
    public static final int LEVEL_ERROR   = Log.ERROR ;
    public static final int LEVEL_ASSERT  = Log.ASSERT ;

    public static final int FLAG_NONE    = 0 ;
    public static final int FLAG_FIRST   = 1 ;
    public static final int FLAG_SECOND  = 2 ;
    public static final int FLAG_THIRD   = 3 ;
    public static final int FLAG_FOURTH  = 4 ;

    public static int verbose(final String tag, String msg) {
        return println(FLAG_NONE, LEVEL_VERBOSE, tag, msg);
    }

    public static int verbose(final String tag, String msg, Throwable tr) {
        // The empty-string join puts the trace directly after the message with no separator, and a
        // null msg becomes the text "null".
        return println(FLAG_NONE, LEVEL_VERBOSE, tag, msg + "" + getStackTraceString(tr));
    }


    public static int debug(final String tag, String msg) {
        return println(FLAG_NONE, LEVEL_DEBUG, tag, msg);
    }

    public static int debug(final String tag, String msg, Throwable tr) {
        return println(FLAG_NONE, LEVEL_DEBUG, tag, msg + "" + getStackTraceString(tr));
    }

    public static int info(final String tag, String msg) {

        return println(FLAG_NONE, LEVEL_INFO, tag, msg);
    }

    public static int info(final String tag, String msg, Throwable tr) {

        return println(FLAG_NONE, LEVEL_INFO, tag, msg + "" + getStackTraceString(tr));
    }

    public static int warn(final String tag, String msg) {

        return println(FLAG_NONE, LEVEL_WARN, tag, msg);
    }

    public static int warn(final String tag, String msg, Throwable tr) {

        return println(FLAG_NONE, LEVEL_WARN, tag, msg + "" + getStackTraceString(tr));
    }

    public static int warn(final String tag, Throwable tr) {

        return println(FLAG_NONE, LEVEL_WARN, tag, getStackTraceString(tr));
    }


    public static int error(final String tag, String msg) {

        return println(FLAG_NONE, LEVEL_ERROR, tag, msg);
    }

    public static int error(final String tag, String msg, Throwable tr) {

        return println(FLAG_NONE, LEVEL_ERROR, tag, msg + "" + getStackTraceString(tr));
    }


    public static String getStackTraceString(Throwable tr) {
        if (tr == null) {
            return "";
        }

        // Walks the whole cause chain, so an UnknownHostException at any depth drops the trace. A
        // host lookup failure then logs just the message, or an empty string from warn(tag, tr).
        for (Throwable t = tr; t != null; t = t.getCause()) {
            if (t instanceof UnknownHostException) {
                return "";
            }
        }

        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        tr.printStackTrace(pw);
        // Flushes so the PrintWriter's buffer reaches the StringWriter before it is read.
        pw.flush();
        return sw.toString();
    }


    public static int log(int priority, String tag, String msg) {

        return println(FLAG_NONE, priority, tag, msg);
    }

    public static int println(int logFlag, int priority, String tag, String msg) {



        // Only msg is printed. For example, error("Net", "x") prints "x", with neither "Net" nor
        // the ERROR level.
        System.out.println(msg);

        return 0;
    }


}

package framework.log2;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.UnknownHostException;

/**
 * API for sending log output.
 * <p/>
 * Generally, use the
 * {@link #verbose},
 * {@link #debug},
 * {@link #info},
 * {@link #warn}, and
 * {@link #error} methods to write your log messages.
 * The order, from lowest to highest priority, is VERBOSE, DEBUG, INFO, WARN, ERROR, and ASSERT.
 * Generally, use the
 * {@link #log}
 * method if you are writing a wrapper that logs
 * messages for other levels.
 * Only the message is written, to standard output.
 */
public class Logger2 {
  /**
   * Priority values run from VERBOSE lowest to ASSERT highest. println receives them but never
   * filters on them.
   */
  public static final int VERBOSE = 2;
  public static final int DEBUG = 3;
  public static final int INFO = 4;
  public static final int WARN = 5;
  public static final int ERROR = 6;
  public static final int ASSERT = 7;
  /**
   * NONE is the buffer id every wrapper passes to println.
   */
  public static final int NONE = 0;

  public static final int LOW = 1;
  public static final int MEDIUM = 2;
  public static final int HIGH = 3;
  public static final int FULL = 4;



  /**
   * Static-only utility; not instantiable.
   */
  private Logger2() {
  }

  /**
   * Send a VERBOSE log message.
   *
   * @param tag Used to identify the source of a log message.
   * It usually identifies the class or activity where the log call occurs.
   * @param msg The message you would like logged.
   */
  public static int verbose(String tag, String msg) {
    return println(NONE, VERBOSE, tag, msg);
  }

  /**
   * Send a VERBOSE log message and log the exception.
   *
   * @param tag Used to identify the source of a log message.
   * It usually identifies the class or activity where the log call occurs.
   * @param msg The message you would like logged.
   * @param ex An exception to log
   */
  public static int verbose(String tag, String msg, Throwable ex) {
    // Message and trace are joined by a newline. When the trace is suppressed, the output is the
    // message followed by an empty line. A null msg prints as "null".
    return println(NONE, VERBOSE, tag, msg + '\n' + getStackTraceString(ex));
  }

  /**
   * Send a DEBUG log message.
   *
   * @param tag Used to identify the source of a log message.
   * It usually identifies the class or activity where the log call occurs.
   * @param msg The message you would like logged.
   */
  public static int debug(String tag, String msg) {
    return println(NONE,DEBUG, tag, msg);
  }

  /**
   * Send a DEBUG log message and log the exception.
   *
   * @param tag Used to identify the source of a log message.
   * It usually identifies the class or activity where the log call occurs.
   * @param msg The message you would like logged.
   * @param ex An exception to log
   */
  public static int debug(String tag, String msg, Throwable ex) {
    return println(NONE,DEBUG, tag, msg + '\n' + getStackTraceString(ex));
  }

  /**
   * Send an INFO log message.
   *
   * @param tag Used to identify the source of a log message.
   * It usually identifies the class or activity where the log call occurs.
   * @param msg The message you would like logged.
   */
  public static int info(String tag, String msg){
    return println(NONE, INFO, tag, msg);
  }

  /**
   * Send a INFO log message and log the exception.
   *
   * @param tag Used to identify the source of a log message.
   * It usually identifies the class or activity where the log call occurs.
   * @param msg The message you would like logged.
   * @param ex An exception to log
   */
  public static int info(String tag, String msg, Throwable ex) {
    return println(NONE, INFO, tag, msg + '\n' + getStackTraceString(ex));
  }

  /**
   * Send a WARN log message.
   *
   * @param tag Used to identify the source of a log message.
   * It usually identifies the class or activity where the log call occurs.
   * @param msg The message you would like logged.
   */
  public static int warn(String tag, String msg){
    return println(NONE, WARN, tag, msg);
  }

  /**
   * Send a WARN log message and log the exception.
   *
   * @param tag Used to identify the source of a log message.
   * It usually identifies the class or activity where the log call occurs.
   * @param msg The message you would like logged.
   * @param ex An exception to log
   */
  public static int warn(String tag, String msg, Throwable ex) {
    return println(NONE, WARN, tag, msg + '\n' + getStackTraceString(ex));
  }

  /**
   * Send a WARN log message and log the exception.
   *
   * @param tag Used to identify the source of a log message.
   * It usually identifies the class or activity where the log call occurs.
   * @param ex An exception to log
   */
  public static int warn(String tag, Throwable ex) {
    // Prints an empty line when ex is null or its cause chain holds an UnknownHostException.
    return println(NONE, WARN, tag, getStackTraceString(ex));
  }

  /**
   * Send an ERROR log message.
   *
   * @param tag Used to identify the source of a log message.
   * It usually identifies the class or activity where the log call occurs.
   * @param msg The message you would like logged.
   */
  public static int error(String tag, String msg){
    return println(NONE, ERROR, tag, msg);
  }

  /**
   * Send a ERROR log message and log the exception.
   *
   * @param tag Used to identify the source of a log message.
   * It usually identifies the class or activity where the log call occurs.
   * @param msg The message you would like logged.
   * @param ex An exception to log
   */
  public static int error(String tag, String msg, Throwable ex) {
    return println(NONE, ERROR, tag, msg + '\n' + getStackTraceString(ex));
  }

  /**
   * Handy function to get a loggable stack trace from a Throwable
   * @param tr An exception to log
   */
  public static String getStackTraceString(Throwable tr) {
    // A null throwable gives an empty string, so callers can append the result unconditionally.
    if (tr == null) {
      return "";
    }
    // The whole cause chain is searched. An UnknownHostException at any depth suppresses the
    // entire trace, not just that cause.
    Throwable t = tr;
    while (t != null) {
      if (t instanceof UnknownHostException) {
        return "";
      }
      t = t.getCause();
    }

    StringWriter sw = new StringWriter();
    PrintWriter pw = new PrintWriter(sw);
    tr.printStackTrace(pw);
    // Flushes the writer so the buffer holds the full trace before it is read.
    pw.flush();
    return sw.toString();
  }

  /**
   * Low-level logging call.
   * @param level The priority/type of this log message
   * @param tag Used to identify the source of a log message.
   * It usually identifies the class or activity where the log call occurs.
   * @param msg The message you would like logged.
   */
  public static int log(int level, String tag, String msg) {
    // The level is passed through unchecked; any int is accepted.
    return println(NONE, level, tag, msg);
  }

  // Writes only the message to standard output; buffer, level and tag are ignored.
  public static int println(int bufID, int level, String tag, String msg) {
    System.out.println(msg);
    // Always returns 0 whatever is written.
    return 0;
  }
}

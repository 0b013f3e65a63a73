/*
 * Sends log messages to the Android system log with a per-instance tag, once LoggerConfig reports
 * logging enabled. Each level method (i, e, w, d, v) checks that switch, then passes to the
 * private log, which finds the calling stack frame and appends any throwable's stack trace. It
 * builds a LogBean carrying level, tag, thread name, caller and timestamp, and doLogger routes it
 * to the matching android.util.Log call. Failures while building or writing are reported through
 * PrivateLogger rather than thrown to the caller.
 */
package com.fenvolin.lib.analysis.log;

import com.fenvolin.lib.log.LogBean;
import com.fenvolin.lib.log.LogLevel;
import com.fenvolin.lib.log.PrivateLogger;
import com.fenvolin.lib.log.ThrowableBean;

import android.text.TextUtils;
import android.util.Log;

public class Logger {

    /**
     * Read from LoggerConfig once, when the class is initialised; doLogger uses it whenever a
     * bean's tag is empty.
     */
    private static final String DEFAULT_TAG = LoggerConfig.getDefaultTAG();

    private String mTag;

    public Logger(String tag) {
        mTag = tag;
    }

    /**
     * gets the logger by class
     * 
     */
    public static Logger getLogger(Class<?> clazz) {
        // The tag becomes the fully qualified class name, for example "com.example.Foo".
        return getLogger(clazz.getName());
    }

    /**
     * gets the logger by tag
     *
     */
    public static Logger getLogger(String tag) {
        return LoggerFactory.getLogger(tag);
    }

    /**
     * outputs info log
     */
    public void i(Object object) {
        if (!isEnable()) {
            return;
        }

        log(LogLevel.INFO, object);
    }

    /**
     * outputs info log
     */
    public void i(Object object, Throwable e) {
        if (!isEnable()) {
            return;
        }

        log(LogLevel.INFO, object, e);
    }

    /**
     * outputs error log
     */
    public void e(Object object) {
        if (!isEnable()) {
            return;
        }

        log(LogLevel.ERROR, object);
    }

    /**
     * outputs error log
     */
    public void e(Object object, Throwable e) {
        if (!isEnable()) {
            return;
        }

        log(LogLevel.ERROR, object, e);
    }

    /**
     * outputs warning log
     */
    public void w(Object object) {
        if (!isEnable()) {
            return;
        }

        log(LogLevel.WARN, object);
    }

    /**
     * outputs warning log
     */
    public void w(Object object, Throwable e) {
        if (!isEnable()) {
            return;
        }

        log(LogLevel.WARN, object, e);
    }

    /**
     * outputs debug log
     */
    public void d(Object object) {
        if (!isEnable()) {
            return;
        }

        log(LogLevel.DEBUG, object);
    }

    /**
     * outputs debug log
     */
    public void d(Object object, Throwable e) {
        if (!isEnable()) {
            return;
        }

        log(LogLevel.DEBUG, object, e);
    }

    /**
     * outputs verbose log
     */
    public void v(Object object) {
        if (!isEnable()) {
            return;
        }

        log(LogLevel.VERBOSE, object);
    }

    /**
     * outputs verbose log
     */
    public void v(Object object, Throwable e) {
        if (!isEnable()) {
            return;
        }

        log(LogLevel.VERBOSE, object, e);
    }

    /**
     * outputs log
     */
    public void log(LogLevel logLevel, Object object) {
        if (!isEnable()) {
            return;
        }

        // Passing a null throwable makes the private log locate the caller from a fresh stack
        // trace rather than from an exception.
        log(logLevel, object, null);
    }

    private boolean isEnable() {
        return LoggerConfig.isEnable();
    }

    private void log(LogLevel logLevel, Object object, Throwable throwable) {
        try {
            // 获取调用log方法的类
            StackTraceElement caller = null;
            // The two branches take the caller from different traces: a new Throwable when none
            // was given, otherwise the supplied throwable.
            if (throwable == null) {
                // 定位log方法
                caller = new Throwable().getStackTrace()[3];
            }else {
                // set log caller to the first class stack trace
                caller = throwable.getStackTrace()[1];
            }

            ThrowableBean throwableBean = new ThrowableBean(caller, throwable);
            // A null message object is logged as the text "null" instead of failing.
            String message = object == null ? "null" : object.toString();
            if (throwable != null) {
                message = message + '\n' + Log.getStackTraceString(throwable);
            }
            doLogger(buildMessage(logLevel, message, throwableBean));
        } catch (Exception e) {
            // Catching here also covers a stack trace shorter than the index used above, so
            // logging never throws to its caller.
            PrivateLogger.error("output log error", e);
        }
    }

    private void doLogger(LogBean logBean) {
        if (logBean == null) {
            PrivateLogger.error("log is null so can't output");
            return;
        }

        // Both null and empty tags fall back to DEFAULT_TAG.
        String tag = TextUtils.isEmpty(logBean.tag) ? DEFAULT_TAG : logBean.tag;

        // A level that matches none of these five branches is dropped without output.
        if (logBean.level.equals(LogLevel.VERBOSE)) {
            Log.v(tag, logBean.message);
        } else if (logBean.level.equals(LogLevel.DEBUG)) {
            Log.d(tag, logBean.message);
        } else if (logBean.level.equals(LogLevel.INFO)) {
            Log.i(tag, logBean.message);
        } else if (logBean.level.equals(LogLevel.WARN)) {
            Log.w(tag, logBean.message);
        } else if (logBean.level.equals(LogLevel.ERROR)) {
            Log.e(tag, logBean.message);
        }
    }

    private LogBean buildMessage(LogLevel logLevel, String object, ThrowableBean throwableBean) {
        LogBean LogBean = new LogBean();
        // The caller class comes from the ThrowableBean built in log; doLogger itself uses only
        // tag, level and message.
        LogBean.className = throwableBean.callerClass;
        LogBean.level = logLevel;
        LogBean.tag = mTag;
        LogBean.message = object;
        LogBean.threadName = Thread.currentThread().getName();
        LogBean.throwableInfo = throwableBean;
        LogBean.timeStamp = System.currentTimeMillis();
        return LogBean;
    }

}

/*
 * Logging front end: each method writes the message to a logger created for tag "wdlink" and then,
 * if LinkHelper currently holds a LogCallback, forwards the same Android log level, tag, message
 * and throwable to it. The callback is looked up on every call, so one set or cleared later
 * applies from the next log line on.
 */
package melrelor.linkutil;

import android.util.Log;

import com.fenvolin.lib.link.api.LinkHelper;
import com.fenvolin.lib.link.api.LogCallback;
import com.fenvolin.lib.log.Logger;
import com.fenvolin.lib.log.LoggerFactory;

/**
 * 日志代理
 *
 */
public class LinkLog {

    private static final String TAG = "wdlink";

    private static Logger logger = LoggerFactory.getLogger(TAG);

    private LinkLog(){}

    public static void debug(String log){
        // A null callback only skips forwarding; the local logger still gets every message.
        LogCallback logCallback = LinkHelper.getInstance().getLogCallback();
        logger.d(log);
        if(logCallback != null){
            // Level constants come from android.util.Log, and a null throwable marks a
            // message-only call for the callback.
            logCallback.log(Log.DEBUG, TAG, log, null);
        }
    }

    public static void debug(String log, Throwable tr){
        LogCallback logCallback = LinkHelper.getInstance().getLogCallback();
        logger.d(log, tr);
        if(logCallback != null){
            logCallback.log(Log.DEBUG, TAG, log, tr);
        }
    }

    public static void info(String log){
        LogCallback logCallback = LinkHelper.getInstance().getLogCallback();
        logger.i(log);
        if(logCallback != null){
            logCallback.log(Log.INFO, TAG, log, null);
        }
    }

    public static void warn(String log){
        LogCallback logCallback = LinkHelper.getInstance().getLogCallback();
        logger.w(log);
        if(logCallback != null){
            logCallback.log(Log.WARN, TAG, log, null);
        }
    }

    public static void warn(String log, Throwable tr){
        LogCallback logCallback = LinkHelper.getInstance().getLogCallback();
        logger.w(log, tr);
        if(logCallback != null){
            logCallback.log(Log.WARN, TAG, log, tr);
        }
    }

    public static void error(String log){
        LogCallback logCallback = LinkHelper.getInstance().getLogCallback();
        logger.e(log);
        if(logCallback != null){
            logCallback.log(Log.ERROR, TAG, log, null);
        }
    }

    public static void error(String log, Throwable error){
        LogCallback logCallback = LinkHelper.getInstance().getLogCallback();
        logger.e(log, error);
        if(logCallback != null){
            logCallback.log(Log.ERROR, TAG, log, error);
        }

    }

}

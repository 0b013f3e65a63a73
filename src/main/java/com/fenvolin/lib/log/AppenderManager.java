/*
 * Holds one process-wide registry of log appenders, keyed by append name, in a concurrent map.
 * Appenders are added one at a time or through a bit flag that creates console and file appenders.
 * Logger reads a snapshot of the registry on every log call, and when nothing is registered that
 * snapshot holds a new logcat appender.
 */
package com.fenvolin.lib.log;

import android.text.TextUtils;

import com.fenvolin.log.appender.LogcatAppender;
import com.fenvolin.log.appender.FileLogAppender;
import com.fenvolin.log.appender.LogAppender;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 *         Message输出处理器管理器,注册输出管理器<br>
 */
public final class AppenderManager {

    public static final String APPEND_NAME_CONSOLE = "append_console";
    public static final String APPEND_NAME_FILE = "append_file";

    /**
     * These are bit flags that can be combined, so APPEND_CONSOLE | APPEND_FILE (value 3) creates
     * both appenders.
     */
    public static final int APPEND_CONSOLE = 1 << 0;
    public static final int APPEND_FILE = 1 << 1;

    /**
     * Because the key is the append name, registering a second appender with the same name
     * replaces the first one.
     */
    private static Map<String, LogAppender> appenders = new ConcurrentHashMap<String, LogAppender>();

    public static void registerAppender(LogAppender appender) {
        // An appender that is null or has an empty name is rejected and reported through
        // PrivateLogger, not thrown.
        if (appender == null || TextUtils.isEmpty(appender.getAppendName())) {
            PrivateLogger.error("fail to register appender");
            return;
        }
        appenders.put(appender.getAppendName(), appender);
    }

    public static void registerAppender(int flag) {
        // Each call builds new appender instances, and these replace any earlier ones registered
        // under the fixed console and file names.
        List<LogAppender> appenderList = getAppenderList(flag);
        if (appenderList == null || appenderList.size() == 0) {
            return;
        }
        for (int i = 0; i < appenderList.size(); i++) {
            registerAppender(appenderList.get(i));
        }
    }

    public static List<LogAppender> getAppenderList() {
        // Returns a copied list, so callers can iterate it while other threads register appenders.
        List<LogAppender> result = new ArrayList<LogAppender>();
        for (LogAppender appender : appenders.values()) {
            result.add(appender);
        }

        //默认加一个控制台输出
        if (result.size() == 0) {
            // The fallback console appender is created new on each call and is never put in the
            // registry, so getAppender(APPEND_NAME_CONSOLE) still returns null.
            result.add(new LogcatAppender(APPEND_NAME_CONSOLE));
        }
        return result;
    }

    public static LogAppender getAppender(String appendName) {
        return appenders.get(appendName);
    }

    private static List<LogAppender> getAppenderList(int flag) {
        List<LogAppender> result = new ArrayList<LogAppender>();
        // Each bit is tested on its own; for example, flag 2 adds only the file appender.
        if ((flag & APPEND_CONSOLE) == APPEND_CONSOLE) {
            result.add(new LogcatAppender(APPEND_NAME_CONSOLE));
        }
        if ((flag & APPEND_FILE) == APPEND_FILE) {
            result.add(new FileLogAppender(APPEND_NAME_FILE));
        }
        return result;
    }

}

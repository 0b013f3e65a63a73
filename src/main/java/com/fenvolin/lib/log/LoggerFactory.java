/*
 * Caches one Logger per name in a concurrent map. The name "crashlog" always gets a CrashLogger,
 * and every other name gets a base Logger. onDestroy calls onDestroy on each cached logger.
 */
package com.fenvolin.lib.log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 *         Logger 工厂类<br>
 */
public class LoggerFactory {

    private static Map<String, Logger> loggers = new ConcurrentHashMap<String, Logger>();

    private LoggerFactory() {

    }

    public static Logger getLogger(Class<?> clazz) {
        return getLogger(clazz.getName());
    }

    public static Logger getLogger(String name) {
        // This fast path reads the map without a lock; the second check inside the lock stops two
        // threads from creating different instances for the same name.
        if (loggers.containsKey(name)) {
            return loggers.get(name);
        }
        synchronized (LoggerFactory.class) {
            Logger existing = loggers.get(name);
            if (existing != null) {
                return existing;
            }
            Logger logger = new Logger(name);
            // The reserved crash name gets a CrashLogger, so that logger writes only to the crash
            // file.
            if (CrashLogger.CRASH_LOGGER_NAME.equals(name)) {
                logger = new CrashLogger(CrashLogger.CRASH_LOGGER_NAME);
            }
            loggers.put(name, logger);

            return logger;
        }
    }

    /**
     * 获取默认名称Logger
     */
    public static Logger getDefaultLogger(){
        return getLogger(LoggerConfig.getDefaultTAG());
    }

    public static void onDestroy() {
        List<Logger> list = getLoggerList();
        if (list == null || list.size() == 0) {
            return;
        }
        for (int i = 0; i < list.size(); i++) {
            // Every base Logger destroys the same shared appenders, so each of them may have
            // onDestory called once for each cached logger.
            list.get(i).onDestroy();
        }
    }

    public static List<Logger> getLoggerList() {
        List<Logger> list = new ArrayList<Logger>();
        for (Logger logger : loggers.values()) {
            list.add(logger);
        }

        return list;
    }
}

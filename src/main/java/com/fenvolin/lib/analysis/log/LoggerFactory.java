package com.fenvolin.lib.analysis.log;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * One analysis logger per tag.
 */
public final class LoggerFactory {
    private static final Map<String, Logger> LOGGERS = new ConcurrentHashMap<>();

    private LoggerFactory() {
    }

    public static Logger getLogger(String tag) {
        Logger logger = LOGGERS.get(tag);
        if (logger == null) {
            Logger created = new Logger(tag);
            logger = LOGGERS.putIfAbsent(tag, created);
            if (logger == null) {
                logger = created;
            }
        }
        return logger;
    }

    public static Logger getLogger(Class<?> clazz) {
        return getLogger(clazz.getName());
    }

    public static Logger getDefaultLogger() {
        return getLogger(LoggerConfig.getDefaultTAG());
    }
}

/*
 * Keeps one logger per tag in a static map, so repeated lookups for the same tag share an
 * instance; ImLog's shared logger comes from here. getLogger creates and caches a logger on its
 * first request, getAllLoggers copies the current values, and destroyAll calls onDestroy on each
 * logger in that copy.
 */
package com.fenvolin.lib.im.util;

import com.fenvolin.lib.log.LoggerConfig;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ImLoggerFactory {

	private static Map<String, IMSerialzableLogger> loggers = new ConcurrentHashMap<String, IMSerialzableLogger>();

	private ImLoggerFactory() {
	}

	/**
	 * Keys the logger by the fully qualified class name, so it is shared with a getLogger(String)
	 * call that uses the same name.
	 */
	public static IMSerialzableLogger getLogger(Class<?> clazz) {
		return getLogger(clazz.getName());
	}

	/**
	 * Synchronized so the containsKey check and the put act as one step; without it two threads
	 * could each create a logger for the same tag. The tag "crashlog" gets an
	 * IMSerialzableCrashLogger, and the plain logger built just before is discarded. A null tag
	 * makes ConcurrentHashMap throw NullPointerException.
	 */
	public static synchronized IMSerialzableLogger getLogger(String tag) {
		if (loggers.containsKey(tag)) {
			return loggers.get(tag);
		}
		IMSerialzableLogger logger = new IMSerialzableLogger(tag);
		if ("crashlog".equals(tag)) {
			logger = new IMSerialzableCrashLogger("crashlog");
		}
		loggers.put(tag, logger);
		return logger;
	}

	public static IMSerialzableLogger getDefaultLogger() {
		return getLogger(LoggerConfig.getDefaultTAG());
	}

	public static void destroyAll() {
		List<IMSerialzableLogger> alllogger = getAllLoggers();
		if (alllogger != null && alllogger.size() != 0) {
			for (int i = 0; i < alllogger.size(); i++) {
				IMSerialzableLogger logger = alllogger.get(i);
				logger.onDestroy();
			}
		}
	}

	/**
	 * Returns a new list, so callers can change it without touching the registry; iterating the
	 * ConcurrentHashMap needs no lock and may miss loggers added during the copy.
	 */
	public static List<IMSerialzableLogger> getAllLoggers() {
		List<IMSerialzableLogger> alllogger = new ArrayList<IMSerialzableLogger>();
		for (Iterator<IMSerialzableLogger> it = loggers.values().iterator(); it.hasNext();) {
			IMSerialzableLogger logger = it.next();
			alllogger.add(logger);
		}
		return alllogger;
	}

}

/*
 * Receives the reporting calls made by Logger's du, iu, wu and eu, with the logger name, the raw
 * message and the parameter map, which may be null.
 */
package com.fenvolin.lib.log;

import java.util.Map;

public interface ILogReporter {
    public void du(String logger, String message, Map<String, Object> params);

    public void iu(String logger, String message, Map<String, Object> params);

    public void wu(String logger, String message, Map<String, Object> params);

    public void eu(String logger, String message, Throwable throwable, Map<String, Object> params);
}

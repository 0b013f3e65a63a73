/*
 * Receives the structured calls made by Logger's df, iff, wf and ef, with the logger name, the raw
 * message and the parameter map, which may be null.
 */
package com.fenvolin.lib.log;

import java.util.Map;

public interface ILogFileWriter {

    public void df(String logger, String message, Map<String, Object> params);

    public void iff(String logger, String message, Map<String, Object> params);

    public void wf(String logger, String message, Map<String, Object> params);

    public void ef(String logger, String message, Throwable throwable, Map<String, Object> params);
}

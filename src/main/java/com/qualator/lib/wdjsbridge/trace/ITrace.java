package com.qualator.lib.wdjsbridge.trace;

import java.util.Map;

/**
 * Receives bridge traffic: keys "event", "param" and, for answers, "result".
 */
public interface ITrace {
    void trace(Map<String, String> map);
}

package com.fenvolin.android.kdnetworkadapter;

import com.qualator.framework.annotation.Export;

import java.util.Map;

/**
 * Receives the adapter's tracing events (request timings and failures).
 */
@Export
public interface ITracer {
    void trace(String eventId, Map<String, String> attrs);
}

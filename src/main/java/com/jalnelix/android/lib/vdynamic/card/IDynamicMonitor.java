/*
 * Reports a monitoring event together with its key-value payload.
 */
package com.jalnelix.android.lib.vdynamic.card;

import java.util.Map;

public interface IDynamicMonitor {

    void uploadMonitor(VDynamicUTEventId eventId, Map<String, Object> map);
}

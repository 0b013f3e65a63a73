/*
 * Forwards dynamic-card monitoring events to WDUT tracking through one lazily created instance.
 * uploadMonitor turns an event id and a parameter map into a UTEventInfo and passes it to
 * WDUT.trackEvent.
 */
package com.jalnelix.android.lib.vdynamic.card.extension.monitor;

import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.ut.api.UTEventInfo;
import com.jalnelix.android.lib.vdynamic.card.IDynamicMonitor;
import com.jalnelix.android.lib.vdynamic.card.VDynamicUTEventId;

import java.util.Map;

public class VDynamicMonitor implements IDynamicMonitor {

    private static VDynamicMonitor sInstance;
    /**
     * Creates the instance on the first call and returns that same instance on later calls.
     */
    public static VDynamicMonitor getInstance() {
        if(sInstance == null) {
            synchronized (VDynamicMonitor.class) {
                if(sInstance == null) {
                    sInstance = new VDynamicMonitor();
                }
            }
        }
        return sInstance;
    }

    @Override
    public void uploadMonitor(VDynamicUTEventId eventId, Map<String,Object> params) {
        // A null eventId, or an id of -1, sends nothing.
        if (eventId != null && eventId.getEventId() != -1) {
            UTEventInfo.Builder uTEventInfoBuilder = UTEventInfo.newBuilder();
            uTEventInfoBuilder.setEventId(eventId.getEventId());
            if (params != null) {
                // The arg1 to arg3 entries are removed from the caller's map. arg1 takes any value
                // through String.valueOf, while arg2 and arg3 must hold strings or the cast throws
                // ClassCastException.
                if (params.containsKey("arg1")) {
                    uTEventInfoBuilder.setArg1(String.valueOf(params.get("arg1")));
                    params.remove("arg1");
                }
                if (params.containsKey("arg2")) {
                    uTEventInfoBuilder.setArg2((String) params.get("arg2"));
                    params.remove("arg2");
                }
                if (params.containsKey("arg3")) {
                    uTEventInfoBuilder.setArg3((String) params.get("arg3"));
                    params.remove("arg3");
                }
                // Any keys left in the map become extra args. With a null map, only the event id
                // is set.
                uTEventInfoBuilder.setArgs(params);
            }

            WDUT.trackEvent(uTEventInfoBuilder.build());
        }
    }
}

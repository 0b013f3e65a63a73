/*
 * Builds and commits one analytics event for a step in a push message's lifecycle. trackPushEvent
 * puts the push type in arg1, foreground or background in arg2, and, only for arrival events, an
 * ignored flag in arg3. It parses the payload as a JSON string map and copies it into the event
 * arguments, adding alias keys, or records an "invalid" entry when parsing yields null. It then
 * sets the page and event ID and commits through WDUT. The four wrappers only choose the event ID
 * and the ignored flag.
 */
package com.jalnelix.android.wdb.push;

import android.text.TextUtils;

import com.alibaba.fastjson.TypeReference;
import com.fenvolin.lib.push.PushConstants;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.ut.bean.TraceInfo;
import com.jalnelix.android.lib.ut.core.manager.AppStatusManager;
import com.jalnelix.android.wdb.business.tool.FastJsonUtil;

import java.util.HashMap;

public class PushUtTracker {
    public static final String PAGE_NAME = "Page_UT";

    public static final int EVENT_ID_PUSH_BASE = 3999;
    public static final int EVENT_ID_PUSH_ARRIVED = 4001;
    public static final int EVENT_ID_PUSH_SHOWN = 4003;
    public static final int EVENT_ID_PUSH_CLICKED = 4004;

    public static void trackPushEvent(int eventId, PushConstants.PushType pushType, boolean isIgnored, String pushData) {
        TraceInfo.TraceBuilder builder = new TraceInfo.TraceBuilder();
        builder.setArg1(String.valueOf(pushType));
        try {
            // GETUI_PLUS pushes are always reported as "background". If the foreground check
            // throws, arg2 is left unset and tracking continues.
            builder.setArg2(pushType != PushConstants.PushType.GETUI_PLUS && AppStatusManager.getInstance().isApplicationForeground() ? "foreground" : "background");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (eventId == EVENT_ID_PUSH_ARRIVED) {
            // Only arrival events carry arg3, so the flag passed by the shown and clicked wrappers
            // has no effect.
            builder.setArg3(isIgnored ? "1" : "0");
        }
        HashMap<String, String> map = new HashMap<>();
        HashMap<String, String> dataMap = null;
        // A null result sends the payload to the "invalid" branch below.
        dataMap = FastJsonUtil.fromJson(pushData, new TypeReference<HashMap<String, String>>() {
        });
        if (dataMap != null) {
            map.putAll(dataMap);
            if (map.containsKey("description")) {
                // The alias keys are added next to the originals, so "description" and
                // "route_data" stay in the map.
                map.put("content", map.get("description"));
            }
            if (map.containsKey("route_data")) {
                map.put("url", map.get("route_data"));
            }
            if (map.containsKey("wt")) {
                String wt = map.get("wt");
                if (!TextUtils.isEmpty(wt)) {
                    // For example, "abc@spoor=1.2.3" splits into ["abc", "1.2.3"], so spoor
                    // becomes "1.2.3". Without the marker, the array has one element and no spoor
                    // is added.
                    String[] wtArray = wt.split("@spoor=");
                    if (wtArray.length >= 2) {
                        map.put("spoor", wtArray[1]);
                    }
                }
            }
        } else {
            // A null payload gives an empty value; otherwise the raw text is prefixed with
            // "pushData=".
            map.put("invalid", pushData == null ? "" : "pushData=" + pushData);
        }
        // Args are set last so they include every key added above.
        builder.setPage(PAGE_NAME).setEventId(eventId).setArgs(map);
        WDUT.fastCommitEvent(builder);
    }

    public static void trackPushArrived(PushConstants.PushType pushType, String pushData) {
        trackPushEvent(EVENT_ID_PUSH_ARRIVED, pushType, false, pushData);
    }

    public static void trackPushIgnored(PushConstants.PushType pushType, String pushData) {
        // Ignored messages reuse the arrival event ID, with the ignored flag set to true.
        trackPushEvent(EVENT_ID_PUSH_ARRIVED, pushType, true, pushData);
    }

    public static void trackPushShown(PushConstants.PushType pushType, String pushData) {
        trackPushEvent(EVENT_ID_PUSH_SHOWN, pushType, false, pushData);
    }

    public static void trackPushClicked(PushConstants.PushType pushType, String pushData) {
        trackPushEvent(EVENT_ID_PUSH_CLICKED, pushType, false, pushData);
    }
}

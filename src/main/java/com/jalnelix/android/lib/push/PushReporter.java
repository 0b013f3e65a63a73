package com.jalnelix.android.lib.push;

import android.text.TextUtils;

import com.fenvolin.lib.push.PushConstants;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.ut.api.UTEventInfo;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Tracks a received push (event {@link #EVENT_ID} on page "Push"): arg1 the channel name, arg2
 * its type code, arg3 the message's id ("msgId", "taskId" or "id" in its JSON, when it has one),
 * and the message itself in the args.
 */
public final class PushReporter {

    public static final int EVENT_ID = 3301;

    private PushReporter() {
    }

    public static void report(PushConstants.PushType type, String message) {
        try {
            Map<String, Object> args = new HashMap<String, Object>();
            args.put("message", message == null ? "" : message);
            WDUT.trackEvent(UTEventInfo.newBuilder()
                    .setEventId(EVENT_ID)
                    .setPage("Push")
                    .setArg1(type == null ? "" : type.getPushName())
                    .setArg2(type == null ? "" : String.valueOf(type.getPushType()))
                    .setArg3(messageId(message))
                    .setArgs(args)
                    .build());
        } catch (Exception ignored) {
            // Tracking must never break push handling.
        }
    }

    private static String messageId(String message) {
        if (TextUtils.isEmpty(message)) {
            return "";
        }
        try {
            JSONObject json = new JSONObject(message);
            for (String key : new String[]{"msgId", "taskId", "id"}) {
                String value = json.optString(key);
                if (!TextUtils.isEmpty(value)) {
                    return value;
                }
            }
        } catch (Exception ignored) {
        }
        return "";
    }
}

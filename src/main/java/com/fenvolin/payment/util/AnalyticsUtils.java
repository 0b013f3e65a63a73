package com.fenvolin.payment.util;

import android.content.Context;
import android.text.TextUtils;

import com.fenvolin.lib.analysis.AnalysisAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * Events of the payment pages. Each call names the event (its spm, else its name), the page or
 * action it comes from, and key/value pairs, e.g. ("code", "0", "desc", ""); a trailing key
 * without value is dropped.
 */
public class AnalyticsUtils {

    public static void track(Context context, String spm, String name, String source, String... keyValues) {
        if (context == null) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        if (!TextUtils.isEmpty(spm)) {
            params.put("spm", spm);
        }
        if (!TextUtils.isEmpty(name)) {
            params.put("name", name);
        }
        if (!TextUtils.isEmpty(source)) {
            params.put("source", source);
        }
        if (keyValues != null) {
            for (int i = 0; i + 1 < keyValues.length; i += 2) {
                if (keyValues[i] != null) {
                    params.put(keyValues[i], keyValues[i + 1] == null ? "" : keyValues[i + 1]);
                }
            }
        }
        String eventId = !TextUtils.isEmpty(spm) ? spm : name;
        AnalysisAgent.sendEvent(context, eventId, params);
    }

    public static void trackEvent(Context context, String spm, String name, String source, String... keyValues) {
        track(context, spm, name, source, keyValues);
    }

    public static void sendEvent(Context context, String spm, String name, String source, String... keyValues) {
        track(context, spm, name, source, keyValues);
    }

    public static void sendTrack(Context context, String spm, String name, String source, String... keyValues) {
        track(context, spm, name, source, keyValues);
    }
}

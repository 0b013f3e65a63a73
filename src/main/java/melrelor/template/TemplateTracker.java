/*
 * Sends analytics events under the fixed event id 3154, merging a shared map of common arguments
 * with each call's own arguments. resetCommonArgs refills that map with the current media session
 * id and an edit type taken from cloud config. Events tracked before resetCommonArgs first runs
 * carry no common arguments. Per-call arguments override common ones that share a key, and
 * tracking calls never modify the shared map.
 */
package melrelor.template;

import com.jalnelix.android.lib.media.base.CloudConfig2;
import com.jalnelix.android.lib.media.base.ut.SessionUTUtil;
import com.jalnelix.android.lib.media.materialbox.model.TemplateMaterial;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.ut.api.UTEventInfo;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class TemplateTracker {
    public static final int TRACK_EVENT_ID = 3154;
    /**
     * ConcurrentHashMap rejects null keys and values, so the session id must be non-null when
     * resetCommonArgs stores it.
     */
    private static Map<String, Object> commonArgs = new ConcurrentHashMap<>();

    public static void resetCommonArgs() {
        // Cleared first so keys from an earlier session do not linger.
        commonArgs.clear();
        commonArgs.put(TrackingKeys.mediaSessionIdKey, SessionUTUtil.getSessionId());
        boolean isCloudMode = CloudConfig2.getBoolean("", false);
        // Stored as 1 when the cloud flag is on and 0 otherwise; the flag defaults to false.
        commonArgs.put(TrackingKeys.editTypeKey, isCloudMode ? 1 : 0);
    }

    public static void trackTemplateListEvent(String event) {
        trackPageEvent(event, TrackingKeys.templateListPage);
    }

    public static void trackPageEvent(String event, String page) {
        trackPageEventWithArgs(event, page, null);
    }

    public static void trackPageEventWithArgs(String event, String page, Map<String, Object> args) {
        // Each event gets its own copy of the common args, so per-call args never leak into the
        // shared map, and keys in args win.
        Map<String, Object> allArgs = new HashMap<>(commonArgs);
        if (args != null && !args.isEmpty()) {
            allArgs.putAll(args);
        }
        UTEventInfo.Builder builder = UTEventInfo.newBuilder();
        builder.setPage(page)
                .setArg1(event)
                .setArgs(allArgs)
                .setEventId(TRACK_EVENT_ID);
        WDUT.trackEvent(builder.build());
    }

    /**
     * Same merging as trackPageEventWithArgs, but no page is set on the event.
     */
    public static void trackEventWithArgs(String event, Map<String, Object> args) {
        Map<String, Object> allArgs = new HashMap<>(commonArgs);
        if (args != null && !args.isEmpty()) {
            allArgs.putAll(args);
        }
        UTEventInfo.Builder builder = UTEventInfo.newBuilder();
        builder.setArg1(event)
                .setArgs(allArgs)
                .setEventId(TRACK_EVENT_ID);
        WDUT.trackEvent(builder.build());
    }

    public static String materialToJson(TemplateMaterial material) {
        // Null gives an empty JSON object. Otherwise only effectId and title are written, e.g.
        // {"effectId":7,"title":"Sea"}.
        if (material == null) return "{}";
        JSONObject jSONObject = new JSONObject();
        try {
            jSONObject.put("effectId", material.getEffectId());
            jSONObject.put("title", material.getTitle());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jSONObject.toString();
    }
}

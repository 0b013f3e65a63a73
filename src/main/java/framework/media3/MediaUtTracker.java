/*
 * Sends analytics events for the media template screens. initCommonParams fills a shared map with
 * the session id and a 0/1 edit-type flag. trackPageEvent and trackEvent each copy that map into
 * every event, lay the caller's arguments over it and send the event under the fixed event id.
 * initCommonParams should run before tracking; until it does, events carry only the caller's
 * arguments. materialToJson turns a template material into a short JSON string that can be passed
 * as an event argument.
 */
package framework.media3;

import com.jalnelix.android.lib.media.base.ConfigUtil2;
import com.jalnelix.android.lib.media.base.ut.SessionUTUtil;
import com.jalnelix.android.lib.media.materialbox.model.TemplateMaterial;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.ut.api.UTEventInfo;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MediaUtTracker {

    public static final int EVENT_ID = 3154;

    /**
     * 共有参数
     */
    private static Map<String, Object> commonParams = new ConcurrentHashMap<>();

    public static void initCommonParams() {
        // Clearing first drops keys left from an earlier session, so only the two current keys
        // remain.
        commonParams.clear();
        // mediaSessionId
        commonParams.put(UtEventKeys.SESSION_ID_KEY, SessionUTUtil.getSessionId());
        // editType
        boolean selectEdit = ConfigUtil2.getBoolean("", false);
        // The flag is sent as the number 1 or 0, not as a boolean.
        int editType = selectEdit ? 1 : 0;
        commonParams.put(UtEventKeys.EDIT_TYPE, editType);
    }

    public static void trackTemplateListEvent(String eventKey) {
        trackPageEvent(eventKey, UtEventKeys.TEMPLATE_LIST);
    }

    public static void trackPageEvent(String eventKey, String page) {
        trackPageEvent(eventKey, page,null);
    }

    public static void trackPageEvent(String eventKey, String page, Map<String, Object> argsMap) {
        // The shared map is copied so per-call arguments never change it; an argument with a
        // common key overrides it for this event only, so passing editType 1 replaces the common
        // value.
        Map<String, Object> params = new HashMap<>(commonParams);
        if (argsMap != null && !argsMap.isEmpty()) {
            params.putAll(argsMap);
        }
        UTEventInfo.Builder builder;
        builder = UTEventInfo.newBuilder();
        builder.setPage(page).setArg1(eventKey).setArgs(params).setEventId(EVENT_ID);
        WDUT.trackEvent(builder.build());
    }

    public static void trackEvent(String eventKey, Map<String, Object> argsMap) {
        Map<String, Object> params = new HashMap<>(commonParams);
        if (argsMap != null && !argsMap.isEmpty()) {
            params.putAll(argsMap);
        }
        UTEventInfo.Builder builder;
        builder = UTEventInfo.newBuilder();
        // Builds the same event as trackPageEvent but sets no page name.
        builder.setArg1(eventKey).setArgs(params).setEventId(EVENT_ID);
        WDUT.trackEvent(builder.build());
    }

    public static String materialToJson(TemplateMaterial material) {
        if (material == null) {
            // A null material gives an empty JSON object string, not null.
            return "{}";
        } else {
            JSONObject object = new JSONObject();
            try {
                object.put("effectId", material.getEffectId());
                object.put("title", material.getTitle());
            } catch (JSONException e) {
                // If a put fails, the object built so far is still returned.
                e.printStackTrace();
            }
            return object.toString();
        }
    }

}

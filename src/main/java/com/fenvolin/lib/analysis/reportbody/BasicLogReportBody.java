/*
 * Builds a log report from an event id and a parameter map. The event id, current time and user id
 * go at the top level, and action and scene are lifted from the map when present. All other
 * entries go into more along with the app key.
 */
package com.fenvolin.lib.analysis.reportbody;

import android.text.TextUtils;

import com.fenvolin.lib.statistics.CommonParams;

import java.util.Map;

import org.json.JSONObject;

public class BasicLogReportBody implements IReportBody {
    
    public static final int LOG_TYPE_ERROR = 1;
    public static final int LOG_TYPE_COMMON = 2;
    
    protected String mEventId;
    protected Map<String, String> mParams;
    
    public BasicLogReportBody(String eventId, Map<String, String> params) {
        this.mEventId = eventId;
        this.mParams = params;
    }
    
    @Override
    public String getEventId() {
        return mEventId;
    }

    @Override
    public JSONObject getReportJsonData() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("event_id", mEventId);
            // The timestamp is the current millisecond time written as a string.
            jsonObject.put("timestamp", String.valueOf(System.currentTimeMillis()));
            jsonObject.put("user_id", CommonParams.userId);
            
            JSONObject more = new JSONObject();
            more.put("app_key", CommonParams.getAppKey());
            if (mParams != null && mParams.size() > 0) {
                // Lifted keys are removed from the caller's map, so they appear only at the top
                // level; a later call on the same body no longer finds them.
                if(mParams.containsKey("action")) {
                    jsonObject.put("action", mParams.get("action"));
                    mParams.remove("action");
                }
                if(mParams.containsKey("scene")) {
                    jsonObject.put("scene", mParams.get("scene"));
                    mParams.remove("scene");
                }
                // A key is skipped only when it is empty; other entries, including one named
                // app_key, are copied as given.
                for (Map.Entry<String, String> entry : mParams.entrySet()) {
                    String key = entry.getKey();
                    String value = entry.getValue();
                    if (!TextUtils.isEmpty(key)) {
                        more.put(key, value);
                    }
                }
            }
            jsonObject.put("more", more);
        } catch (Exception e) {
        }
        return jsonObject;
    }

}

/*
 * Builds a custom log report under event id 11000 from an id, content text, an extra map and
 * optional action and scene. Empty text fields are replaced by the placeholder unKnown, and the
 * extra entries are nested under more.extra. Unlike the map-based bodies, this one only reads the
 * caller's map and never changes it.
 */
package com.fenvolin.lib.analysis.reportbody;

import android.text.TextUtils;

import com.fenvolin.lib.statistics.CommonParams;

import java.util.Map;

import org.json.JSONObject;

public class CustomLogReportBody implements IReportBody {
    
    /**
     *      日志优先级
     */
    public static final int PRIORITY_LEVEL1 = 1;
    public static final int PRIORITY_LEVEL2 = 2;
    public static final int PRIORITY_LEVEL3 = 3;
    public static final int PRIORITY_LEVEL4 = 4;
    
    private String mId; // 唯一编码
    private String mContent; // 日志内容
    private Map<String, String> mExtra; // 额外信息，扩展字段
    private String mAction; // 动作，若没有可为NULL
    private String mScene; // 场景, 若没有可为NULL
    private String mAppKey;
    
    /**
     * Protected and not final, so a subclass can set a different event id before reporting.
     */
    protected String mEventId = "11000"; // 11000, 事件ID
    
    public CustomLogReportBody(String appKey, String id, String content, Map<String, String> extra, String action, String scene) {
        this.mId = id;
        this.mContent = content;
        this.mExtra = extra;
        this.mAction = action;
        this.mScene = scene;
        this.mAppKey = appKey;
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
            jsonObject.put("timestamp", String.valueOf(System.currentTimeMillis()));
            jsonObject.put("user_id", CommonParams.userId);
            // Null or empty action and scene become unKnown, so both keys are always present.
            jsonObject.put("action", TextUtils.isEmpty(mAction) ? "unKnown" : mAction);
            jsonObject.put("scene", TextUtils.isEmpty(mScene) ? "unKnown" : mScene);
            
            JSONObject more = new JSONObject();
            more.put("app_key", mAppKey);
            // String.valueOf turns a null id into the text null rather than dropping the key.
            more.put("id", String.valueOf(mId));
            more.put("content", TextUtils.isEmpty(mContent) ? "unKnown" : mContent);
            JSONObject extra = new JSONObject();
            // Entries with empty keys are skipped, and a null or empty map still yields an empty
            // extra object.
            if (null != mExtra && mExtra.size() > 0) {
                for (Map.Entry<String, String> entry : mExtra.entrySet()) {
                    String key = entry.getKey();
                    String value = entry.getValue();
                    if (!TextUtils.isEmpty(key)) {
                        extra.put(key, value);
                    }
                }
            }
            more.put("extra", extra);
            jsonObject.put("more", more);
        } catch (Exception e) {
        }
        
        return jsonObject;
    }
}

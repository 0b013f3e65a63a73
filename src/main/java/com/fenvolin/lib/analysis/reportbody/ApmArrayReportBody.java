/*
 * Builds one group report that wraps a list of APM records. The outer object carries event id 5000
 * and action group. Its more object holds this body's event id, the app key, the app status, the
 * current page and an events array with one apm entry per map in the list.
 */
package com.fenvolin.lib.analysis.reportbody;

import android.text.TextUtils;

import com.fenvolin.lib.analysis.PageHelper;
import com.fenvolin.lib.statistics.AnalysisCommonHeader;
import com.fenvolin.lib.statistics.AppContextHolder;
import com.fenvolin.lib.statistics.CommonParams;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ApmArrayReportBody implements IReportBody {
	
	private ArrayList<Map<String, String>> mParams;
	private String mEventId;
	
	public ApmArrayReportBody(String eventid, ArrayList<Map<String, String>> params) {
		this.mParams = params;
		this.mEventId = eventid;
	}
	
	@Override
	public String getEventId() {
		return mEventId;
	}

	@Override
	public JSONObject getReportJsonData() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("timestamp", String.valueOf(System.currentTimeMillis()));
			jsonObject.put("user_id", CommonParams.userId);
			jsonObject.put("event_id", "5000");
			jsonObject.put("action", "group");
			
			JSONObject params = new JSONObject();
			params.put("event_id", mEventId);
			params.put("app_key", CommonParams.getAppKey());
			params.put("app_status", AnalysisCommonHeader.getAppStatus(AppContextHolder.context));
            params.put("page", PageHelper.getCurrentPage());
            
            JSONArray events = new JSONArray();
            
            // A null list throws here; the catch below swallows the exception, and the returned
            // object then has no more field.
            for(Map<String, String> map : mParams) {
                JSONObject event = new JSONObject();
                // A null map puts a null timestamp, which org.json treats as removing the key, so
                // that event has no timestamp.
                event.put("timestamp", map != null ? map.get("timestamp") : null);
                event.put("user_id", CommonParams.userId);
                event.put("event_id", mEventId);
                event.put("action", "apm");
                
                JSONObject more = new JSONObject();
                // A null or empty map yields an empty more object with no app key or status.
                if (map != null && map.size() > 0) {
                    more.put("app_key", CommonParams.getAppKey());
                    more.put("app_status", AnalysisCommonHeader.getAppStatus(AppContextHolder.context));
                    for (Map.Entry<String, String> entry : map.entrySet()) {
                        String key = entry.getKey();
                        String value = entry.getValue();
                        if (!TextUtils.isEmpty(key)) {
                            // Entries are put after app_key and app_status, so a map key with
                            // either name replaces those values.
                            more.put(key, value);
                        }
                    }
                }
                
                event.put("more", more);
                events.put(event);
            }
            
            params.put("events", events);
            jsonObject.put("more", params);
		} catch (Exception e) {
		}
		
		// Any exception is swallowed, and whatever was put before it is returned.
		return jsonObject;
	}

}

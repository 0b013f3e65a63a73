/*
 * Builds a single apm report: user, event id and action go at the top level, and the caller's map
 * is copied into more along with the app key.
 */
package com.fenvolin.lib.analysis.reportbody;

import android.text.TextUtils;

import com.fenvolin.lib.statistics.CommonParams;

import java.util.Map;

import org.json.JSONObject;

public class ApmReportBody implements IReportBody {
	
	private Map<String, String> mParams;
	private String mEventId;
	
	public ApmReportBody(String eventid, Map<String, String> params) {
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
			jsonObject.put("user_id", CommonParams.userId);
			jsonObject.put("event_id", mEventId);
			jsonObject.put("action", "apm");
			
			JSONObject params = new JSONObject();
			params.put("app_key", CommonParams.getAppKey());
            if (mParams != null && mParams.size() > 0) {
                // The timestamp entry is moved to the top level and removed from the caller's map,
                // so a second call finds no timestamp and that result has none.
                if(mParams.containsKey("timestamp")) {
                	jsonObject.put("timestamp", mParams.get("timestamp"));
                	mParams.remove("timestamp");
                }
                for (Map.Entry<String, String> entry : mParams.entrySet()) {
                    String key = entry.getKey();
                    String value = entry.getValue();
                    // Empty or null keys are skipped, and a map key named app_key replaces the
                    // default app key.
                    if (!TextUtils.isEmpty(key)) {
                        params.put(key, value);
                    }
                }
            }
            jsonObject.put("more", params);
		} catch (Exception e) {
		}
		
		return jsonObject;
	}

}

/*
 * Reports an app launch under event id 1003 with the launch action. The session id from
 * SessionPrefs and the activity name are added only when an application context is set.
 */
package com.fenvolin.lib.analysis.reportbody;

import com.fenvolin.lib.statistics.AppContextHolder;
import com.fenvolin.lib.statistics.SessionPrefs;

import org.json.JSONObject;

public class LaunchReportBody extends AbsBIReportBody {

	public LaunchReportBody() {
		super("1003");
	}
	
	@Override
	protected ActionType getActionType() {
		return ActionType.ACTION_LAUNCH;
	}

	@Override
	protected JSONObject toReportJsonData() throws Exception {
		JSONObject reportJsonData = new JSONObject();
		reportJsonData.put("evid", mEventID);
		if (AppContextHolder.context != null) {
			reportJsonData.put("session", SessionPrefs.getString(AppContextHolder.context, "session_id"));
			reportJsonData.put("activity", AppContextHolder.getActivityName(AppContextHolder.context));
		}
		return reportJsonData;
	}
}

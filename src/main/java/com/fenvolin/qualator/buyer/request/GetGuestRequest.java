/*
 * Requests a new visitor id and stores it, together with its kduss, in AccountStore, then returns
 * the raw reply unchanged. On failure it clears the stored session and schedules an alarm through
 * AlarmScheduler.
 */
package com.fenvolin.qualator.buyer.request;

import android.content.Context;
import android.text.TextUtils;

import com.fenvolin.net.handler.HttpError;
import com.fenvolin.qualator.buyer.account.AccountStore;
import com.fenvolin.qualator.buyer.daemon.AlarmScheduler;
import com.fenvolin.qualator.buyer.network.ApiConfig;
import com.fenvolin.qualator.buyer.util.AppUtil;

import org.json.JSONObject;

public class GetGuestRequest extends AbsBusinessRequest {

	public GetGuestRequest(Context context) {
		super(context);
	}

	@Override
	protected String createRequestHost() {
		return ApiConfig.BASE_URL + "getNewVisitID.do";
	}

	@Override
	public Object parseResponse(Object data) {
		JSONObject dataResp = (JSONObject) data;
		try {
			JSONObject resultJson = dataResp.getJSONObject("result");
			String visitId = resultJson.getString("userID");
            // optString returns an empty string when kduss is absent, so an empty kduss can be
            // saved next to a valid id.
            String kduss = resultJson.optString("kduss");
			// An empty userID saves nothing. A missing userID throws inside the try block, and
			// that is only logged.
			if (!TextUtils.isEmpty(visitId)) {
				AccountStore.saveUserId(AppUtil.getAppContext(), visitId);
				AccountStore.saveKduss(AppUtil.getAppContext(), kduss);
			} 
		} catch (Exception e) {
			logger.error("parse sms temp error",e);
		}
		return data;
	}

	@Override
	public void onFail(HttpError error) {
		// Base failure handling runs before the session is cleared and the alarm is scheduled. The
		// interval argument 15 * 60 * 1000L equals 900000.
		super.onFail(error);

        //清除用户信息
        AccountStore.clearSession(AppUtil.getAppContext());
        //注册alarm
        AlarmScheduler.schedule(AppUtil.getAppContext(), 2048, 15 * 60 * 1000L, true);
	}


}

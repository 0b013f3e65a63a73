/*
 * Asks the server for the basic info of a given user id and kduss, and starts a QuietRequest to
 * log out when the session looks invalid. A logout follows a parsed reply that gives no account,
 * an empty userId or an empty kduss. It also follows a failure whose HttpError code is -2.
 */
package com.fenvolin.qualator.buyer.request;

import android.content.Context;
import android.text.TextUtils;

import com.fenvolin.net.handler.HttpError;
import com.fenvolin.qualator.buyer.account.AccountStore.AccountInfo;
import com.fenvolin.qualator.buyer.network.ApiConfig;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 检验用户登录信息是否过期
 * 
 */
public class CheckUserInfoRequest extends AbsBusinessRequest {
	/**
	 * Kept only so that logout() can build the QuietRequest from it.
	 */
	private Context mContext;

	public CheckUserInfoRequest(Context context, String userId, String kduss,
			String fr) {
		super(context);
		mContext = context;
		// The parameters are built here from the three arguments rather than passed in.
		Map<String, String> param = new HashMap<String, String>();
		param.put("v_userID", userId);
		param.put("v_kduss", kduss);
		param.put("v_fr", fr);
		setParams(param);
	}

	protected String createRequestHost() {
		return ApiConfig.BASE_URL + "getBasicUserInfo.do";
	}

	@Override
	public Object parseResponse(Object data) {
		// needLogout stays false if parsing throws, so a malformed reply only logs an error and
		// returns null without logging out.
		boolean needLogout = false;
		AccountInfo userInfo = null;
		try {
			JSONObject resultJSON = ((JSONObject) data).getJSONObject("result");
			userInfo = AccountInfo.fromJson(resultJSON.toString(), true);
			if (userInfo == null || TextUtils.isEmpty(userInfo.userId) || TextUtils.isEmpty(userInfo.kduss)) {
				needLogout = true;
			}
		} catch (Exception e) {
			logger.error("obtain userinfo error",e);
		}

		if (needLogout) {
			logout();
		}
		return userInfo;
	}

	private void logout() {
		QuietRequest quietRequest = new QuietRequest(mContext, true);
		// The outcome of execute() is not used here.
		quietRequest.execute();
	}

	@Override
	public void onFail(HttpError error) {
		// Base failure handling runs first. Only error code -2 adds a logout, and a null error
		// skips it.
		super.onFail(error);
		if (error != null && error.getCode() == -2) {
			logout();
		}
	}

}

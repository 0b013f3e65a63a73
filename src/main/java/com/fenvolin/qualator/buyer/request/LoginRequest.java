/*
 * Logs in with a phone number using caller parameters and returns a LoginResult. The result holds
 * a status and, when the reply includes a user, the parsed AccountInfo, which is also saved. The
 * LOGIN_STATUS_ constants name status values 0 to 4, and status takes the reply's bizCode when one
 * is present.
 */
package com.fenvolin.qualator.buyer.request;

import android.content.Context;
import android.os.Message;

import com.fenvolin.qualator.buyer.account.AccountStore;
import com.fenvolin.qualator.buyer.account.AccountStore.AccountInfo;
import com.fenvolin.qualator.buyer.network.ApiConfig;
import com.fenvolin.qualator.buyer.util.AppUtil;

import java.util.Map;

import org.json.JSONObject;

public class LoginRequest extends AbsBusinessRequest {

	public static final int LOGIN_STATUS_OK = 0;
	public static final int LOGIN_STATUS_UNKNOWNUSERNAME = 1;
	public static final int LOGIN_STATUS_INVALIDPASSWORD = 2;
	public static final int LOGIN_STATUS_UNSETPASSWORD = 3;
	public static final int LOGIN_STATUS_BINDFAIL = 4;

	public LoginRequest(Context context, Map<String, String> param,
			Message msg) {
		super(context, param, msg);
	}

	protected String createRequestHost() {
		return ApiConfig.BASE_URL + "loginForPhoneNumber.do";
	}

	@Override
	public Object parseResponse(Object data) {

		// fenvolinUserInfo stays null when the result has no user object.
		LoginResult result = new LoginResult();
		try {
			JSONObject resultJson = ((JSONObject) data)
					.getJSONObject("result");
			if (resultJson.has("user")) {
				JSONObject userJSON = resultJson.getJSONObject("user");
				AccountInfo userInfo = AccountInfo.fromJson(userJSON.toString(), true);
				// saveAccountInfo is called before the null check below, with whatever fromJson
				// returned.
				AccountStore.saveAccountInfo(AppUtil.getAppContext(), userInfo);
				if (userInfo != null) {
					result.fenvolinUserInfo = userInfo;
				}
			}
			// A reply without bizCode counts as success; a parse failure sets status to -1, which
			// is not LOGIN_STATUS_OK.
			if (resultJson.has("bizCode")) {
				// For example, bizCode 2 gives LOGIN_STATUS_INVALIDPASSWORD.
				result.status = resultJson.getInt("bizCode");
			} else {
				result.status = LOGIN_STATUS_OK;
			}
		} catch (Exception e) {
			logger.error("parse login response error",e);
			result.status = -1;
		}
		return result;
	}

	public static class LoginResult {
		public int status;
		public AccountInfo fenvolinUserInfo;
	}

}

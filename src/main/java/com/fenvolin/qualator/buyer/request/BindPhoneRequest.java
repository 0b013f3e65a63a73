/*
 * Posts a phone-binding request, with caller-supplied parameters, to the wechat bind endpoint and
 * turns the reply into a LoginRequest.LoginResult. parseResponse reads the reply's result object
 * and parses an AccountInfo from it. When that works, it saves the account to AccountStore through
 * the application context before returning it inside the result.
 */
package com.fenvolin.qualator.buyer.request;

import android.content.Context;
import android.os.Message;

import com.fenvolin.qualator.buyer.account.AccountStore;
import com.fenvolin.qualator.buyer.account.AccountStore.AccountInfo;
import com.fenvolin.qualator.buyer.network.ApiConfig;
import com.fenvolin.qualator.buyer.util.AppUtil;
import com.fenvolin.qualator.buyer.util.JsonUtil;

import java.util.Map;

import org.json.JSONObject;

public class BindPhoneRequest extends AbsBusinessRequest {

	/**
	 * These are parameter names for the caller's map. The class itself never reads them; it hands
	 * the whole map to the base constructor.
	 */
	public static final String KEY_CODE = "code";
    public static final String KEY_COUNTRY_CODE = "country_code";
    public static final String KEY_BIND_SOURCE = "bind_source";
    public static final String KEY_TELEPHONE = "telephone";
    public static final String KEY_APP = "app";
    public static final String KEY_SECRET = "secret";
    public static final String KEY_CLIENT_TYPE = "client_type";
    public static final String UNION_ID = "unionid";
    public static final String KEY_VISIT_ID = "visit_id";
    public static final String KEY_OPEN_ID = "openid";

	public BindPhoneRequest(Context context, Map<String, String> param,
                            Message msg) {
		super(context, param, msg);
	}

	protected String createRequestHost() {
		return ApiConfig.BASE_URL + "udc_wechat_bind_phone.do";
	}

	@Override
	protected Object parseResponse(Object data) {
		// status is never set here, so it keeps its default 0, which equals
		// LoginRequest.LOGIN_STATUS_OK, whatever the reply says.
		LoginRequest.LoginResult result = new LoginRequest.LoginResult();
		// The cast requires the reply to be a JSONObject.
		JSONObject resultJson = JsonUtil.getJsonObject((JSONObject) data,
				"result");
		AccountInfo userInfo = AccountInfo.fromJsonOrNull(resultJson.toString(), true);
		// Account info is stored and returned only when the reply parses into one; otherwise
		// fenvolinUserInfo stays null and nothing is saved.
		if (userInfo != null) {
			AccountStore.saveAccountInfo(AppUtil.getAppContext(), userInfo);
			result.fenvolinUserInfo = userInfo;
		}
		return result;
	}
}

/*
 * Requests a check code and reduces the reply to the boolean value found at result.success.
 */
package com.fenvolin.qualator.buyer.request;

import android.content.Context;
import android.os.Message;

import com.fenvolin.qualator.buyer.network.ApiConfig;

import java.util.Map;

import org.json.JSONObject;

public class GetCheckCodeRequest extends AbsBusinessRequest {

	public GetCheckCodeRequest(Context context, Map<String, String> param,
			Message msg) {
		super(context, param, msg);
	}

	@Override
	protected String createRequestHost() {
		return ApiConfig.BASE_URL + "account/getCheckCode.do";
	}

	@Override
	public Object parseResponse(Object data) {
		// Starts false, so any parse failure, such as a missing result or success key, returns
		// false after the error is logged.
		boolean successResp = false;
		try {
			JSONObject jsonReponse = ((JSONObject) data)
					.getJSONObject("result");
			successResp = jsonReponse.getBoolean("success");
		} catch (Exception e) {
			logger.error("parse get check code error",e);
		}
		return successResp;
	}

}

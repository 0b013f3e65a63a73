/*
 * Uploads person info and parses the reply according to mFlag. With flag 0, a successful reply
 * yields a PersonFace holding the icon URL, which is also written into the stored account's
 * headUrl. With flag 1, a successful reply is returned as is. Any other flag, an isSuccess of
 * false or a parse error returns null.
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

/**
 * 上传头像
 */
public class PostFaceRequest extends AbsBusinessRequest {
	/**
	 * 0 unless the four-argument constructor sets it.
	 */
	private int mFlag = 0;

	public PostFaceRequest(Context context, Map<String, String> param,
			Message msg) {
		super(context, param, msg);
	}

	public PostFaceRequest(Context context, Map<String, String> param,
			Message msg, int flag) {
		this(context, param, msg);
        mFlag = flag;
	}

	@Override
	protected String createRequestHost() {
		return ApiConfig.BASE_URL + "uploadPersonInfo.do";
	}

	@Override
	public Object parseResponse(Object data) {
		if (mFlag == 0) {
			PersonFace personFace = new PersonFace();
			try {
				JSONObject resultJson = ((JSONObject) data)
						.getJSONObject("result");
				// The icon URL is read before isSuccess, so a reply missing persion_icon returns
				// null even when the upload succeeded.
				personFace.mPersonIconUrl = resultJson
						.getString("persion_icon");
				boolean isSuccess = resultJson.getBoolean("isSuccess");
				if (isSuccess) {
					updateBackUserInfo(personFace.mPersonIconUrl);
					return personFace;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (mFlag == 1) {
			try {
				JSONObject resultJson = ((JSONObject) data)
						.getJSONObject("result");
				boolean isSuccess = resultJson.getBoolean("isSuccess");
				if (isSuccess) {
					return data;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	private void updateBackUserInfo(String imageUrl) {
		// Reads the stored account, replaces only headUrl and saves it back, so the other stored
		// fields stay the same.
		AccountInfo userInfo = AccountStore.getAccountInfo(AppUtil.getAppContext());
		userInfo.headUrl = imageUrl;
		AccountStore.saveAccountInfo(AppUtil.getAppContext(), userInfo);
	}

	public static class PersonFace {
		public String mPersonIconUrl = null;

	}
}

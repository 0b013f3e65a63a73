/*
 * Adapts the gateway library's two-argument callbacks to simpler one-argument ones, and makes sure
 * onError never receives a null or description-less Status. A failed call first goes through
 * formatEspecialError, which fills an empty description from the error code or from the request
 * URL. A null status, or one still without a description, is replaced by code -1 with
 * DEFAULT_DESCRIPTION. Subclasses override the one-argument onResponse and onError, which do
 * nothing here.
 */
package com.jalnelix.android.wdb.business.common.network.callback;

import android.app.Application;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.fastjson.TypeReference;
import com.fenvolin.Globals;
import com.jalnelix.vap.android.Status;
import com.jalnelix.vap.android.b.GatewayCall;
import com.qualator.network.vap.core.GatewayCallback;

import java.util.List;

/**
 * @param <T>
 */
@Deprecated
public abstract class BaseVapCallback<T> extends GatewayCallback<T> {

	private static final String DEFAULT_DESCRIPTION = "系统有点累啦\n一会儿再试试吧";

	private static final String LOGIN_ERROR_DESCRIPTION = "用户信息已过期，请重新登录";

	private GatewayCall vapResponse;

	public BaseVapCallback() {
		super((Class<T>) null);
	}

	public BaseVapCallback(Class<T> type) {
		super(type);
	}

	public BaseVapCallback(TypeReference<T> typeReference) {
		super(typeReference);
	}

	@Override
	public void onError(GatewayCall res, Status status) {
		vapResponse = res;

		// 定制错误信息
		Application context = Globals.getApplication();
		Status formattedStatus = formatEspecialError(context, status, vapResponse);
		// A status still without a description has its code overwritten as well, so callers see
		// one uniform generic failure with code -1.
		if (formattedStatus != null && TextUtils.isEmpty(formattedStatus.getDescription())) { // 有code,但description为空
			formattedStatus.setCode(-1);
			formattedStatus.setDescription(DEFAULT_DESCRIPTION);
		}
		if (formattedStatus == null) { // 连code也没有
			formattedStatus = new Status();
			formattedStatus.setDescription(DEFAULT_DESCRIPTION);
			formattedStatus.setCode(-1);
		}
		// 调用新接口
		onError(formattedStatus);
	}

	/**
	 * Mutates and returns the same Status object and only fills an empty description. Code -100000
	 * gets the network-interrupted text and code 2 gets the login-expired text. Any other code
	 * looks up a text by the URL command, which may leave the description empty.
	 */
	public static Status formatEspecialError(Context context, Status status, GatewayCall vapResponse) {
		if (status == null) { // 连code也没有
			return null;
		}
		if (TextUtils.isEmpty(status.getDescription())) { // 有code,但description为空
			if (status.getCode() == -100000) { //网络中断
				status.setDescription("网络中断啦~");
			} else if (status.getCode() == 2) {//用户信息过期
				status.setDescription(LOGIN_ERROR_DESCRIPTION);
			} else {// 通用code,可以从url获取
				if (vapResponse != null && vapResponse.getRequest() != null) {
					String eceptionalText = getEceptionalText(vapResponse.getRequest().getUrl());
					if (!TextUtils.isEmpty(eceptionalText)) {
						status.setDescription(eceptionalText);
					}
				}
			}
		}

		return status;
	}

	private static String getEceptionalText(String url) {
		String result = null;
		if (TextUtils.isEmpty(url)) {
			return result;
		}

		// Example: for a path ending in /cart.addCart/x the second-to-last segment is
		// cart.addCart, which selects the add-to-cart failure text. Unknown commands and paths
		// with fewer than two segments give null.
		List<String> pathSegments = Uri.parse(url).getPathSegments();
		if (pathSegments != null && pathSegments.size() >= 2) {
			int length = pathSegments.size();
			String command = pathSegments.get(length - 2);
			switch (command) {
				case "cart.addCart":
					result = "加入失败\n一会儿再试试吧";
					break;
				case "feed.checkDayPubFeed":
					result = DEFAULT_DESCRIPTION;
					break;
				case "feed.addSellerNote":
					result = "发布失败\n一会儿再试试吧";
					break;
				case "feed.addFeed":
					result = "发布失败\n一会儿再试试吧";
					break;
			}
		}

		return result;
	}

	/**
	 * Drops the GatewayCall and forwards only the parsed payload.
	 */
	@Override
	public void onResponse(GatewayCall res, T object) {
		onResponse(object);
	}


	public void onResponse(T object) {

	}

	public void onError(Status error) {

	}
}

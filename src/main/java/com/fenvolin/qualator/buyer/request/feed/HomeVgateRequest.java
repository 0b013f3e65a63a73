/*
 * Sends a list of theme codes.
 */
package com.fenvolin.qualator.buyer.request.feed;

import com.fenvolin.qualator.buyer.request.BaseVapRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * 获取V gate请求参数体
 */
public class HomeVgateRequest extends BaseVapRequest {


	/**
	 * Starts as an empty list rather than null, so codes can be added at once.
	 */
	public List<String> themeCodeList = new ArrayList<>();
}

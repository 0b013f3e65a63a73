/*
 * Sends a coupon-receive request and parses the reply's result object into fields of a
 * CouponRecord, which is returned wrapped in a CouponOrderBean. getCouponRecord returns the same
 * record object. A caller that passed its own record therefore sees it filled in place once
 * parseResponse has run.
 */
package com.fenvolin.qualator.buyer.request;

import com.fenvolin.qualator.buyer.model.CouponRecord;
import com.fenvolin.qualator.buyer.network.ApiConfig;
import com.fenvolin.qualator.buyer.util.JsonUtil;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 生成优惠券订单request
 * 
 *
 */
public class CouponMakeOrderRequest extends AbstractBusinessJsonObjectRequest<CouponMakeOrderRequest.CouponOrderBean> {
	/**
	 * parseResponse writes into this record: the caller's, given through the three-argument
	 * constructor, or a new one from the two-argument constructor.
	 */
	private CouponRecord couponRecord;
	
	public CouponMakeOrderRequest(Map<String, String> param,
			ResponseCallback<CouponOrderBean> callback) {
		super(param, callback);
		this.couponRecord = new CouponRecord();
	}
	
	public CouponMakeOrderRequest(Map<String, String> param,
			ResponseCallback<CouponOrderBean> callback,CouponRecord couponRecord) {
		super(param, callback);
		this.couponRecord = couponRecord;
	}

	public CouponRecord getCouponRecord() {
		return couponRecord;
	}
	
	@Override
	protected String createRequestHost() {
		return ApiConfig.BASE_URL + "dj_receiveCoupon.do";
	}

	@Override
	protected CouponOrderBean parseResponse(JSONObject data)
			throws JSONException {
		CouponOrderBean bean = new CouponOrderBean();
		// The reply is re-parsed from its string form, so the fields are read from a copy rather
		// than from data itself.
		JSONObject resultJson = new JSONObject(data.toString());
		resultJson = JsonUtil.getJsonObject(resultJson, "result");
		// Each parse overwrites status, shopId, couponId and userId on the record; any other
		// fields keep their earlier values.
		couponRecord.status = JsonUtil.getInt(resultJson, "status");
		couponRecord.shopId = JsonUtil.getString(resultJson, "shop_id");
		couponRecord.couponId = JsonUtil.getString(resultJson, "coupon_id");
		couponRecord.userId = JsonUtil.getString(resultJson, "user_id");
		// The bean and getCouponRecord() refer to the same record object.
		bean.couponRecord = couponRecord;
		return bean;
	}

	public static class CouponOrderBean {
		public CouponRecord couponRecord;
	}
}

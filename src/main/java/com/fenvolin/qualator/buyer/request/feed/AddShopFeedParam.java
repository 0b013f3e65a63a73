/*
 * Serializable shop feed submission built on the base request. Its fields are public and also
 * reachable through accessors: itemId, beginTime, recommendReason and shopId have both getters and
 * setters, while items and showRule have setters only.
 */
package com.fenvolin.qualator.buyer.request.feed;

import com.fenvolin.qualator.buyer.request.BaseVapRequest;

import java.io.Serializable;
import java.util.ArrayList;

public class AddShopFeedParam extends BaseVapRequest implements Serializable {

	/**
	 * 提交店铺feed请求类
	 */

	public String itemId;                              //商品id
	/**
	 * A primitive long, so a time that was never set reads as 0.
	 */
	public long beginTime;         //上架时间
	public String recommendReason;       //推荐理由
	public String shopId;                  //商品所在店铺id
	public ArrayList<String> items;
	public int showRule;

	public String getItemId() {
		return itemId;
	}

	public void setItemId(String id) {
		this.itemId = id;
	}

	public long getBeginTime() {
		return beginTime;
	}

	public void setBeginTime(long beginTime) {
		this.beginTime = beginTime;
	}

	public String getRecommendReason() {
		return recommendReason;
	}

	public void setRecommendReason(String recommendReason) {
		this.recommendReason = recommendReason;
	}

	public String getShopId() {
		return shopId;
	}

	public void setShopId(String shopId) {
		this.shopId = shopId;
	}

	/**
	 * Keeps the caller's list reference rather than a copy, so later changes to that list show up
	 * in this request.
	 */
	public void setItems(ArrayList<String> items) {
		this.items = items;
	}

	public void setShowRule(int showRule) {
		this.showRule = showRule;
	}
}

/*
 * Serializable request naming a shop and whether its basic data is wanted, with public fields and
 * matching getters and setters.
 */
package com.fenvolin.qualator.buyer.request.normalshop;

import com.fenvolin.qualator.buyer.request.BaseVapRequest;

import java.io.Serializable;

/**
 * 店铺基础数据
 */

public class BaseShopInfoRequest extends BaseVapRequest implements Serializable {

	/**
	 * 是否获取店铺基础数据（0：不获取；1：获取）
	 */
	public int queryBasicShopInfo;

	/**
	 * 店铺id
	 */
	public String shopId;

	public int getQueryBasicShopInfo() {
		return queryBasicShopInfo;
	}

	/**
	 * Accepts any int; only 0 and 1 carry a documented meaning.
	 */
	public void setQueryBasicShopInfo(int queryBasicShopInfo) {
		this.queryBasicShopInfo = queryBasicShopInfo;
	}

	public String getShopId() {
		return shopId;
	}

	public void setShopId(String shopId) {
		this.shopId = shopId;
	}

}

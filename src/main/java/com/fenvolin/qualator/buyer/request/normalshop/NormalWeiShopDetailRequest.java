/*
 * Request for a shop's detail page, carrying offsets, a page, a sort type and the strings adsk, sk
 * and actionId. Most fields are public and can be set directly or through setters. queryCategories
 * is private and is reached only through its accessors. The static factory builds an instance from
 * adsk, sk and actionId.
 */
package com.fenvolin.qualator.buyer.request.normalshop;

import android.text.TextUtils;

import com.fenvolin.qualator.buyer.request.BaseVapRequest;

public class NormalWeiShopDetailRequest extends BaseVapRequest {


	public String shopId;

	public int fxOffset;
	public int wdOffset;

	public int page;
	public String sortType;

	public String adsk;
	public String sk;
	public String actionId;

	private boolean queryCategories;

    /**
     * Each argument is copied in only when TextUtils.isEmpty is false, so a null or empty string
     * leaves that field null; for example, createCpcRequest("", "a", null) sets only sk. All other
     * fields keep their defaults of null, 0 or false.
     */
    public static NormalWeiShopDetailRequest createCpcRequest(String adsk, String sk, String actionId) {
        NormalWeiShopDetailRequest request = new NormalWeiShopDetailRequest();
        if(!TextUtils.isEmpty(actionId)){
            request.setActionId(actionId);
        }
        if (!TextUtils.isEmpty(sk)) {
            request.setSk(sk);
        }
        if (!TextUtils.isEmpty(adsk)) {
            request.setAdsk(adsk);
        }
        return request;
    }

	public boolean isQueryCategories() {
		return queryCategories;
	}

	public void setQueryCategories(boolean queryCategories) {
		this.queryCategories = queryCategories;
	}

	public void setShopId(String shopId) {
		this.shopId = shopId;
	}

	public void setPage(int page) {
		this.page = page;
	}

	public void setFxOffset(int fxOffset) {
		this.fxOffset = fxOffset;
	}

	public void setWdOffset(int wdOffset) {
		this.wdOffset = wdOffset;
	}

	public void setSortType(String sortType) {
		this.sortType = sortType;
	}

    public String getAdsk() {
        return adsk;
    }

    public void setAdsk(String adsk) {
        this.adsk = adsk;
    }

    public String getSk() {
        return sk;
    }

    public void setSk(String sk) {
        this.sk = sk;
    }

    public String getActionId() {
        return actionId;
    }

    public void setActionId(String actionId) {
        this.actionId = actionId;
    }
}

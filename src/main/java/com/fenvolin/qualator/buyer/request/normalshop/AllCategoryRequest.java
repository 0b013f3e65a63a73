/*
 * Request for a shop's categories and items, with all state in private fields reached only through
 * getters and setters. Paging uses page and limit, together with a boxed maxTime that stays null
 * until it is set. Two booleans mark whether items and categories are queried.
 */
package com.fenvolin.qualator.buyer.request.normalshop;

import com.fenvolin.qualator.buyer.request.BaseVapRequest;

/**
 * 获取所有分类请求
 */
public class AllCategoryRequest extends BaseVapRequest{
	private String shopId;
	/**
	 * Kept as an int rather than a boolean, so its accepted values are not limited to two.
	 */
	private int forwardLeagueShop;
	private int page;
	private int limit;
	/**
	 * Boxed, so an unset time is null rather than 0, and getMaxTime may return null.
	 */
	private Long maxTime;
	private int tabId;
	private boolean queryItems;
	private boolean queryCategories;
	private String sortOrder;
	
	public boolean isQueryCategories() {
		return queryCategories;
	}
	public void setQueryCategories(boolean queryCategories) {
		this.queryCategories = queryCategories;
	}
	public String getShopId() {
		return shopId;
	}
	public void setShopId(String shopId) {
		this.shopId = shopId;
	}
	public int getTabId() {
		return tabId;
	}
	public void setTabId(int tabId) {
		this.tabId = tabId;
	}
	public int getForwardLeagueShop() {
		return forwardLeagueShop;
	}
	public void setForwardLeagueShop(int forwardLeagueShop) {
		this.forwardLeagueShop = forwardLeagueShop;
	}

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public Long getMaxTime() {
        return maxTime;
    }

    public void setMaxTime(Long maxTime) {
        this.maxTime = maxTime;
    }
	public boolean isQueryItems() {
		return queryItems;
	}
	public void setQueryItems(boolean queryItems) {
		this.queryItems = queryItems;
	}
	public String getSortOrder() {
		return sortOrder;
	}
	public void setSortOrder(String sortOrder) {
		this.sortOrder = sortOrder;
	}
}

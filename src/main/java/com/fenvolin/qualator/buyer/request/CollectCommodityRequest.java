/*
 * Request model carrying a user ID, wduss and an item ID; the fields are public and also have
 * plain getters and setters, so both ways reach the same value.
 */
package com.fenvolin.qualator.buyer.request;

public class CollectCommodityRequest extends BaseVapRequest {
	public String userID;
	public String wduss;
	public String itemId;

	public String getUserID() {
		return userID;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}

	public String getWduss() {
		return wduss;
	}

	public void setWduss(String wduss) {
		this.wduss = wduss;
	}

	public String getItemId() {
		return itemId;
	}

	public void setItemId(String itemId) {
		this.itemId = itemId;
	}
}

/*
 * Minimal recommended item: an id and a main picture url.
 */
package com.fenvolin.qualator.buyer.model.commodity;

public class RecommendItemBean {
	
	/**
	 * 商品ID
	 */
	public String itemId;
	
	/**
	 * 商品主图
	 */
	public String itemPic;
}

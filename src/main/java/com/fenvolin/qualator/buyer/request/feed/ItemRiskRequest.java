/*
 * Serializable item id and shop id pair, set through its two-argument constructor; there is no
 * no-argument constructor.
 */
package com.fenvolin.qualator.buyer.request.feed;

import java.io.Serializable;

public class ItemRiskRequest implements Serializable {

	public String itemId;
	public String shopId;


	public ItemRiskRequest(String itemId, String shopId) {
		try {
			this.itemId = itemId;
			this.shopId = shopId;
		} catch (Exception e){
			e.printStackTrace();
		}
	}
}

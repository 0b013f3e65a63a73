/*
 * Describes what a cart entry must expose: an id that CartModel uses as its map key, price
 * strings, a settable added count, and stock data.
 */
package com.fenvolin.qualator.buyer.model.cart;

public interface ICartModelItem {
	
	public String getCommodityId();
	
	public String getCommodityName();
	
	public String getCommodityPrice();

	public int getAddCartCount();
	
	public void setAddCartCount(int count);
	
	public String getCommodityOriginalPrice();
	
	public String getFormatPrice();
	
	public boolean hasStockLimit();
	
	public int getStock();
}

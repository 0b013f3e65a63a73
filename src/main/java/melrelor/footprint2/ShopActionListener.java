/*
 * Extends the footprint callback with setting and checking a state per shop id, plus a list
 * refresh.
 */
package melrelor.footprint2;

/**
 * 店铺显示、检测、设置接口
 */

public interface ShopActionListener extends FootprintCallback{

	void setShopState(String shopId, int state);

	boolean isShopState(String shopId, int state);

	void refreshList();
}

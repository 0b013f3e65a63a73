/*
 * Maps each error or empty state (system error, not found, network error, and empty order, cart
 * and stock card) to its drawable resource ID.
 */
package com.jalnelix.android.wdb.business.ui;

import com.fenvolin.qualator.buyer.R;

public class WDErrorIcon {
	public static final int systemError = R.drawable.wdb_system_error;
	public static final int empty = R.drawable.wdb_not_found;
	public static final int networkError = R.drawable.wdb_system_network_error;
	public static final int emptyOrder = R.drawable.wdb_empty_order;
	public static final int emptyShopCart = R.drawable.wdb_empty_cart;
	public static final int emptyStockCard = R.drawable.wdb_empty_stock_card;
}

package com.jalnelix.transaction;

import android.content.Context;

import com.jalnelix.transaction.event.SkuEvent;
import com.jalnelix.transaction.util.nav.NavHelper;

/**
 * The older entry of the trade module that some pages still call; each call is handed to
 * WdTransaction or NavHelper.
 */
public class ItemNavigator {

    private static final ItemNavigator INSTANCE = new ItemNavigator();

    public static ItemNavigator getInstance() {
        return INSTANCE;
    }

    public Context getContext() {
        return WdTransaction.getInstance().getContext();
    }

    /**
     * The sku dialog of an item; a seckill item is bought right away ("2"), others may be added to
     * the cart ("0" lets the buyer choose).
     */
    public void showSkuDialog(String sellerId, String itemId, boolean isSeckill, SkuEvent skuEvent, boolean isCollection) {
        WdTransaction.getInstance().showSkuDialog(itemId, isSeckill ? "2" : "0", true, skuEvent);
    }

    public void navigateToItem(String itemId) {
        NavHelper.openGoodsDetail(itemId);
    }

    public void openCart() {
        WdTransaction.getInstance().showShoppingCart();
    }
}

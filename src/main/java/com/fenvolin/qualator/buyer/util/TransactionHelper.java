/*
 * Forwards SKU dialog requests, with every argument unchanged, to the ItemNavigator singleton.
 */
package com.fenvolin.qualator.buyer.util;

import com.jalnelix.transaction.ItemNavigator;
import com.jalnelix.transaction.event.SkuEvent;

public class TransactionHelper {
    public static void showSkuDialog(String sellerId, String itemId, boolean isSeckill, SkuEvent skuEvent, boolean isCollection) {
        ItemNavigator.getInstance().showSkuDialog(sellerId, itemId, isSeckill, skuEvent, isCollection);
    }
}

package com.jalnelix.android.wdb.goods.util;

import com.jalnelix.transaction.WdTransaction;
import com.jalnelix.transaction.event.SkuEvent;
import com.jalnelix.transaction.vap.cart.model.UnFetchedCoupon;

import java.util.ArrayList;

/**
 * Opens the cart part's sku chooser for the goods pages. buyType "0" offers cart and buy, "1"
 * adds to the cart, "2" buys now; the event carries the sku already chosen. The chooser reads
 * its own prices, coupons and limits from the gateway, so the item flags the pages pass along
 * (point item, instalment, coupons not yet fetched, sale floor, period item) are not sent again.
 */
public class SkuDialogHelper {

    public static void showSkuDialog(String itemId, String buyType, boolean hasSku, SkuEvent skuEvent,
                                     boolean isPointItem, boolean supportInstalment,
                                     ArrayList<UnFetchedCoupon> unFetchedCoupons,
                                     boolean saleFloorLimit, boolean periodItem) {
        showSkuDialog(itemId, buyType, hasSku, skuEvent, isPointItem, supportInstalment, unFetchedCoupons,
                "", saleFloorLimit, periodItem);
    }

    public static void showSkuDialog(String itemId, String buyType, boolean hasSku, SkuEvent skuEvent,
                                     boolean isPointItem, boolean supportInstalment,
                                     ArrayList<UnFetchedCoupon> unFetchedCoupons, String wfr,
                                     boolean saleFloorLimit, boolean periodItem) {
        WdTransaction.getInstance().showSkuDialog(itemId, buyType, hasSku, skuEvent, false, false, "", wfr);
    }
}

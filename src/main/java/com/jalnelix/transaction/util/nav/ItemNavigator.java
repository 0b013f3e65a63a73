package com.jalnelix.transaction.util.nav;

import android.content.Context;
import android.os.Bundle;

/**
 * Opens the pages that trade rows link to: an item, a shop, a shop's coupons.
 */
public class ItemNavigator {

    public static void openItemDetail(String itemId) {
        NavHelper.openGoodsDetail(itemId);
    }

    public static void openShop(String shopId) {
        NavHelper.openShopDetail(shopId);
    }

    /**
     * The coupons of the shop the bundle names; forResult returns the pick to the caller.
     */
    public static void openShopCoupon(Context context, Bundle bundle, boolean forResult) {
        NavHelper.openCouponDialog(context, bundle, forResult);
    }

    public static void navigate(Context context, Bundle bundle, boolean forResult) {
        NavHelper.openCouponDialog(context, bundle, forResult);
    }
}

package com.fenvolin.qualator.buyer.router;

import android.content.Context;

import com.fenvolin.qualator.buyer.route.Router;
import com.jalnelix.android.wdb.route.RouteUtils;

import java.util.Map;

/**
 * Opens the pages that the older buyer pages lead to, by the app's links.
 */
public final class FeedEventTracker {

    private FeedEventTracker() {
    }

    /** Opens the main tabs on the named tab ("home" opens the home tab). */
    public static boolean openTab(Context context, String tab) {
        return RouteUtils.route(context, RouteUtils.getRouteURL(tab));
    }

    /** Opens a shop by its link (shop_id and reqID of the params). */
    public static boolean dispatch(Context context, Map<String, String> params) {
        return Router.openShop(context, params);
    }

    /** Opens a goods page by its link (product_id and the source keys of the params). */
    public static boolean openProduct(Context context, Map<String, String> params) {
        return Router.openProduct(context, params);
    }
}

package com.fenvolin.qualator.buyer.route;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.jalnelix.android.wdb.route.RouteConstants;
import com.jalnelix.android.wdb.route.RouteUtils;
import com.jalnelix.android.wdb.route.WDBRoute;

import java.util.HashMap;
import java.util.Map;

/**
 * The buyer pages' ways into other pages, each through the app's route table.
 */
public class Router {

    protected Router() {
    }

    /** A page of the route table by its name (such as "last", the main tabs' last tab). */
    public static boolean route(Context context, String routeName) {
        return WDBRoute.home(context, routeName);
    }

    public static boolean openShop(Context context, Map<String, String> params) {
        return WDBRoute.shopDetail(context, params);
    }

    /** The shop page, its parameters handed as a bundle of strings. */
    public static boolean openShop(Context context, Bundle params) {
        Map<String, String> map = new HashMap<>();
        for (String key : params.keySet()) {
            map.put(key, params.getString(key));
        }
        return openShop(context, map);
    }

    public static boolean openProduct(Context context, Map<String, String> params) {
        return WDBRoute.goodsDetail(context, params);
    }

    public static boolean openSearch(Context context, Map<String, String> params) {
        return WDBRoute.searchNew(context, params);
    }

    public static boolean openSearch(Context context, Bundle extras) {
        return RouteUtils.route(context, RouteUtils.getRouteURL(RouteConstants.ROUTE_PATH_SEARCH_BOX), extras);
    }

    /** The results of a search: goods (shopSearch 0) or shops (1). */
    public static boolean openSearchResult(Context context, String keyword, int groupIndex, String origin, int shopSearch, String category) {
        Map<String, String> params = new HashMap<>();
        params.put("id", keyword == null ? "" : keyword);
        params.put("groupIndex", String.valueOf(groupIndex));
        if (origin != null) {
            params.put("origin", origin);
        }
        if (category != null) {
            params.put("categoryId", category);
        }
        String page = shopSearch == 1 ? RouteConstants.ROUTE_PATH_SEARCH_SHOP_RESULT : RouteConstants.ROUTE_PATH_SEARCH_GOODS_RESULT;
        return RouteUtils.route(context, RouteUtils.getRouteURL(page, params));
    }

    /** The goods of one SPU, with the search they came from. */
    public static boolean openSpuDetail(Context context, Bundle extras) {
        return RouteUtils.route(context, RouteUtils.getRouteURL(RouteConstants.ROUTE_PATH_SPU_SUBPAGE), extras);
    }

    public static boolean openSpuPage(Context context, String spuId) {
        Map<String, String> params = new HashMap<>();
        params.put("spuId", spuId == null ? "" : spuId);
        return RouteUtils.route(context, RouteUtils.getRouteURL(RouteConstants.ROUTE_PATH_SPU_SUBPAGE, params));
    }

    /** The pay page, with the token and ct of the order. */
    public static boolean open(Context context, Bundle extras) {
        return WDBRoute.pay(context, extras);
    }

    /** The seller's own description of the goods ("des"), shown over the page. */
    public static boolean openSellerDescription(Context context, Bundle extras) {
        String description = extras == null ? null : extras.getString("des");
        if (TextUtils.isEmpty(description) || !(context instanceof Activity) || ((Activity) context).isFinishing()) {
            return false;
        }
        new AlertDialog.Builder(context).setMessage(description).setPositiveButton(android.R.string.ok, null).show();
        return true;
    }
}

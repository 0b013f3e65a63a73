/*
 * Static bridge handlers let page JavaScript open the native shop or goods detail page. Each reads
 * one id from the JSON data, routes to an internal Nav URL, and reports the outcome through the
 * JsCallback.
 */
package com.fenvolin.qualator.buyer.hybrid.jsbridge;

import android.text.TextUtils;
import android.webkit.WebView;

import com.fenvolin.jsbridge.IInject;
import com.fenvolin.jsbridge.JsCallback;
import com.fenvolin.nav.Nav;

import org.json.JSONObject;

/**
 * 店铺详情、商品详情跳转
 */
public class GLBridge implements IInject{

    /**
     * 路由到店铺详情
     */
    public static void callShopDetailPage(WebView webView, JSONObject data, JsCallback jsCallback) {
        try {
            String shopId = data.optString("shopId");
            // optString yields an empty string for a missing key, so a missing or empty shopId is
            // reported to JS as a failure and no navigation happens.
            if (!TextUtils.isEmpty(shopId)) {
                Nav.with(webView.getContext()).navigate("http://wdb/shop_detail?shopId="+shopId);
                // Success is reported once navigate has been called, without checking its result.
                jsCallback.invoke(true, null, null);
            } else {
                jsCallback.invoke(false, "cann't get shopId", null);
            }
        } catch (JsCallback.JsCallbackException e) {
            e.printStackTrace();
        }
    }

    public static void callGoodDetailPage(WebView webView, JSONObject data, JsCallback jsCallback) {
        try {
            String itemId = data.optString("itemId");
            // Same flow as callShopDetailPage, keyed by itemId and routed to the goods detail
            // page.
            if (!TextUtils.isEmpty(itemId)) {
                Nav.with(webView.getContext()).navigate("http://wdb/goods_detail?itemId=" + itemId);
                jsCallback.invoke(true, null, null);
            } else {
                jsCallback.invoke(false, "cann't get itemId", null);
            }
        } catch (JsCallback.JsCallbackException e) {
            e.printStackTrace();
        }
    }
}

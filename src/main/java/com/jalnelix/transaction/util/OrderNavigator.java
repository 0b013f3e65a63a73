/*
 * Opens H5 pages for the cart, an order, and order creation in a web view through NavHelper. The
 * cart and order pages pick a URL template string resource by app environment: "daily", "pre", or
 * the online template for anything else. The template is then filled with String.format. The
 * create-order page is instead built from the Thor host, with the request context and the item as
 * URL-encoded JSON query parameters.
 */
package com.jalnelix.transaction.util;

import android.content.Context;
import android.os.Bundle;

import com.jalnelix.android.lib.protocol.thor.ThorManager;
import com.jalnelix.transaction.R;
import com.jalnelix.transaction.WdTransaction;
import com.jalnelix.transaction.util.nav.NavHelper;
import com.jalnelix.transaction.vap.commonserver.model.ReqBuyCart;

import java.net.URLEncoder;
import java.util.Map;

public class OrderNavigator {

    /**
     * Read once when the class is first loaded, so WdTransaction must already hold its context
     * before any method here is called.
     */
    private static Context appContext = WdTransaction.getInstance().getContext();

    /**
     * 进入购物车*
     */
    public static void openCart(Bundle bundle){
        String env = TransactionUtil.getAppEnv();
        int resId = R.string.lib_transaction_url_h5_cart_online;
        // getAppEnv must return a non-null value, because equals is called on it directly.
        if(env.equals("daily")){
            resId = R.string.lib_transaction_url_h5_cart_daily;
        }else if(env.equals("pre")){
            resId = R.string.lib_transaction_url_h5_cart_pre;
        }
        String url = String.format(appContext.getString(resId), TransactionUtil.getAppChannel());
        NavHelper.openWebView(url,bundle);
    }

    /**
     * 进入订单*
     */
    public static void openOrder(String orderId, String package_, Bundle bundle){
        String env = TransactionUtil.getAppEnv();
        int resId = R.string.lib_transaction_url_h5_order_online;
        if(env.equals("daily")){
            resId = R.string.lib_transaction_url_h5_order_daily;
        }else if(env.equals("pre")){
            resId = R.string.lib_transaction_url_h5_order_pre;
        }
        // The order template receives three arguments in this order: orderId, package_, then the
        // app channel.
        String url = String.format(appContext.getString(resId), orderId, package_, TransactionUtil.getAppChannel());
        NavHelper.openWebView(url,bundle);
    }

    /**
     * 创建订单H5*
     */
    public static void openCreateOrderUrl(String id, String skuId, int quantity, String price, Bundle bundle) {
        try {
            String host = ThorManager.getInstance().getThorHost();
            Map mapContext = ThorManager.getInstance().getContextParam(true, "commonserver", "order.createOrder", "1.0");
            ReqBuyCart reqBuyCart = new ReqBuyCart();
            reqBuyCart.setId(id);
            reqBuyCart.setSkuId(skuId);
            reqBuyCart.setNum(quantity);
            reqBuyCart.setPrice(price);

            // If either toJson call returns null, URLEncoder.encode throws. That exception is
            // caught below and no page is opened.
            String postUrl = "https://" + host + "/commonserver/order.createOrder/1.0?context=" + URLEncoder.encode(JsonUtil2.toJson(mapContext), "UTF-8") + "&param=" + URLEncoder.encode(JsonUtil2.toJson(reqBuyCart), "UTF-8");

            if (bundle == null) {
                bundle = new Bundle();
            }
            // A null bundle is replaced with a new one so the isGetRequest flag can always be set
            // before navigating.
            bundle.putBoolean("isGetRequest", true);
            NavHelper.openWebView(postUrl, bundle);
        } catch (Exception e) {
            // Any failure, whether from the Thor lookup, encoding or navigation, is only printed,
            // and the user stays on the current screen.
            e.printStackTrace();
        }
    }
}

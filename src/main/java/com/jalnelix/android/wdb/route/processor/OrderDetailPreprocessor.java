/*
 * Decides for each navigation whether an order detail is shown natively or as a web page, using a
 * remote config flag, and opens the chosen screen itself. In web mode only the internal wdb
 * order_detail route with an orderId is redirected to the web order page. In native mode only web
 * order-detail URLs carrying an oid or s are mapped onto the native route. After launching a
 * screen it returns false, an empty URI also returns false, and all other URIs return true
 * unchanged.
 */
package com.jalnelix.android.wdb.route.processor;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.alibaba.fastjson.JSON;
import com.fenvolin.Globals;
import com.fenvolin.nav.Nav;
import com.fenvolin.util.Urls;
import com.fenvolin.qualator.buyer.appconfig.ConfigUtil;
import com.jalnelix.android.wdb.route.WDBRoute;

public class OrderDetailPreprocessor implements Nav.NavPreprocessor {

    @Override
    public boolean beforeNavTo(Intent intent) {
        Uri uri = intent.getData();
        if (uri == null || TextUtils.isEmpty(uri.toString())) {
            return false;
        }

        Boolean nativeOrderDetail = null;
        try {
            String config = ConfigUtil.getConfigPay("orderDetailNative");
            nativeOrderDetail = JSON.parseObject(config, Boolean.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Native is the default, because a missing config, one that fails to parse, or a null
        // result all leave null, and the short-circuit keeps null from being unboxed. Only a
        // parsed false selects web mode.
        return goToNativeOrderDetail(nativeOrderDetail == null || nativeOrderDetail, uri, intent);
    }

    private boolean goToNativeOrderDetail(boolean nativeOrderDetail, Uri uri, Intent intent) {
        String host = uri.getHost();
        String path = uri.getPath();
        if (!TextUtils.isEmpty(host) && !TextUtils.isEmpty(path)) {
            boolean isHitWdbOrderRoute;
            //h5路由
            if (!nativeOrderDetail) {
                isHitWdbOrderRoute = "wdb".equals(host) && "/order_detail".equals(path);
                if (isHitWdbOrderRoute) {
                    String orderId = uri.getQueryParameter("orderId");
                    // An empty or absent orderId falls through to true.
                    if (!TextUtils.isEmpty(orderId)) {
                        String orderDetailUrl = "https://i.qualator.com/order/detail.php?oid=".concat(orderId);
                        WDBRoute.webviewPost(Globals.getApplication(), orderDetailUrl, null, null, intent.getExtras());
                        return false;
                    }
                }
            } else {
                isHitWdbOrderRoute = host.endsWith("qualator.com") && path.endsWith("/order/detail.php");
                if (isHitWdbOrderRoute) {
                    ArrayMap<String, String> params = Urls.getEncodeParams(uri.toString(), true);
                    String oid = params.get("oid");
                    String s = params.get("s");
                    // Goes on if either id is present; for example ?oid=7&s=ab becomes orderId=7
                    // and orderEncodeId=ab, and other parameters pass through unchanged.
                    if (!(TextUtils.isEmpty(oid) && TextUtils.isEmpty(s))) {
                        if (!TextUtils.isEmpty(oid)) {
                            params.put("orderId", oid);
                            params.remove("oid");
                        }
                        if (!TextUtils.isEmpty(s)) {
                            params.put("orderEncodeId", s);
                            params.remove("s");
                        }

                        WDBRoute.orderDetail(Globals.getApplication(), params, intent.getExtras());
                        return false;
                    }
                }
            }
        }
        return true;
    }

}

/*
 * Static entry points that open buyer screens. A URL is routed through HybridRouter, the cart
 * opens through ItemNavigator, and order pages open in a web view built from a VAP request. For
 * order detail and order creation, VapClient turns the scope, api and version into a web view URL
 * with parameters, and HybridRouter opens it. Routing and web view failures are logged, not
 * rethrown.
 */
package com.fenvolin.qualator.buyer.vap.api.commserver;

import android.content.Context;
import android.text.TextUtils;

import com.fenvolin.qualator.buyer.hybrid.HybridRouter;
import com.fenvolin.qualator.buyer.model.pay.ReqPayInfo;
import com.fenvolin.qualator.buyer.request.BaseVapRequest;
import com.fenvolin.qualator.buyer.util.LogUtil;
import com.jalnelix.transaction.ItemNavigator;
import com.jalnelix.vap.android.BaseRequest;
import com.jalnelix.vap.android.webview.WebViewRequest;
import com.qualator.network.vap.core.VapClient;

import java.util.HashMap;
import java.util.Map;

public class CommonService {
    public static final String COMMONSERVER_SCOPE = "commonserver";
    public static final String COMMONSERVER_API = "common.redirect";
    public static final String COMMONSERVER_VERSION = "1.0";

    /**
     * Returns true whenever context and URL are present, even if routing threw and was only
     * logged.
     */
    public static boolean redirect(Context context, String url) {
        boolean result = false;
        if (context != null && !TextUtils.isEmpty(url)) {
            try {
                HybridRouter.route(context, url);
            } catch (Exception ex) {
                LogUtil.getLogger().e(ex.getMessage(), ex);
            }
            result = true;
        }
        return result;
    }

    public static void cart() {
        ItemNavigator.getInstance().openCart();
    }

    /**
     * The encoded order id travels in a ReqPayInfo passed as the request, with the app id added as
     * a parameter. A null context opens nothing.
     */
    public static void orderDetail(Context context, String orderId) {
        if (context != null) {
            ReqPayInfo mPayInfo = new ReqPayInfo();
            mPayInfo.setEncodeOrderId(orderId);
            Map<String, String> map = new HashMap<String, String>();
            map.put("appid", "com.fenvolin.qualator.buyer");
            CommonService.webViewWithAPIPayResult("com.fenvolin.qualator.buyer", context, "commonserver", "order.detail", "1.0", map, mPayInfo);
        }
    }

    public static void createOrder(Context context, BaseRequest baseRequest) {
        CommonService.webViewWithAPI(context, "commonserver", "order.createOrder", "1.0", baseRequest);
    }

    /**
     * A null request is replaced by an empty BaseVapRequest. The generated parameters are copied
     * into a new HashMap before being handed to the router.
     */
    private static void webViewWithAPIPayResult(String appId, Context context, String scope, String api, String version, Map<String, String> param, BaseRequest baseRequest) {
        try {
            if (baseRequest == null) {
                baseRequest = new BaseVapRequest();
            }
            WebViewRequest webViewRequest = VapClient.getInstance().generateWebViewRequest(appId, scope, api, version, param, baseRequest);
            HybridRouter.openWebView(context, webViewRequest.getUrl(), null, new HashMap<String, String>(webViewRequest.getParams()));
        } catch (Exception e) {
            LogUtil.getLogger().e("open webview with api failed, exception:" + e.getMessage());
        }

    }

    /**
     * Same flow through the overload without app id or extra parameters.
     */
    private static void webViewWithAPI(Context context, String scope, String api, String version, BaseRequest baseRequest) {
        try {
            if (baseRequest == null) {
                baseRequest = new BaseVapRequest();
            }

            WebViewRequest webViewRequest = VapClient.getInstance().generateWebViewRequest(scope, api, version, baseRequest);
            HybridRouter.openWebView(context, webViewRequest.getUrl(), null, new HashMap<String, String>(webViewRequest.getParams()));
        } catch (Exception e) {
            LogUtil.getLogger().e("open webview with api failed, exception:" + e.getMessage());
        }

    }
}

package com.qualator.network.vap.core;

import com.alibaba.fastjson.JSON;
import com.jalnelix.android.lib.protocol.thor.ThorManager;
import com.jalnelix.vap.android.BaseRequest;
import com.jalnelix.vap.android.webview.WebViewRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands out the app's gateway services. The services are interfaces of ThorApi methods, so they
 * are served by the gateway client (ThorManager); create and getService are the same. The API
 * methods are sent as the buyer app's VapClient sends them.
 */
public final class VapClient {
    private static final VapClient INSTANCE = new VapClient();

    private VapClient() {
    }

    public static VapClient getInstance() {
        return INSTANCE;
    }

    public <T> T getService(Class<T> service) {
        return ThorManager.getInstance().getService(service);
    }

    public <T> T create(Class<T> service) {
        return getService(service);
    }

    /**
     * The web page request of a gateway API, sent as a GET: the API's URL on the gateway host and
     * the query parameters context (the gateway context) and param (the request as JSON), then
     * the extra parameters, and the app id as appid unless they give one.
     */
    public WebViewRequest generateWebViewRequest(String appId, String scope, String api, String version,
                                                 Map<String, String> getParams, BaseRequest request) {
        ThorManager thor = ThorManager.getInstance();
        String host = thor.getThorHost();
        if (!host.startsWith("http://") && !host.startsWith("https://")) {
            host = System.getProperty("thor.scheme", "https") + "://" + host;
        }
        String url = host + "/" + scope + "/" + api + "/" + version;
        Map<String, String> params = new HashMap<>();
        params.put("context", JSON.toJSONString(thor.getContextParam(true, scope, api, version)));
        params.put("param", JSON.toJSONString(request != null ? request : new BaseRequest()));
        if (getParams != null) {
            params.putAll(getParams);
        }
        if (!params.containsKey("appid") && appId != null) {
            params.put("appid", appId);
        }
        return new WebViewRequest(url, params);
    }

    public WebViewRequest generateWebViewRequest(String scope, String api, String version, BaseRequest request) {
        return generateWebViewRequest(ThorManager.getInstance().getAppId(), scope, api, version, null, request);
    }

    public void addTipsPraise(Object request, BaseVapCallback<?> callback) {
        com.fenvolin.qualator.buyer.vap.VapClient.getInstance().addTipsPraise(request, callback);
    }

    public void cancelTipsPraise(Object request, BaseVapCallback<?> callback) {
        com.fenvolin.qualator.buyer.vap.VapClient.getInstance().cancelTipsPraise(request, callback);
    }

    public void deleteSaying(Object request, BaseVapCallback<?> callback) {
        com.fenvolin.qualator.buyer.vap.VapClient.getInstance().deleteSaying(request, callback);
    }

    public void editSaying(Object request, BaseVapCallback<?> callback) {
        com.fenvolin.qualator.buyer.vap.VapClient.getInstance().editSaying(request, callback);
    }

    public void getBackUserPermission(Object request, BaseVapCallback<?> callback) {
        com.fenvolin.qualator.buyer.vap.VapClient.getInstance().getBackUserPermission(request, callback);
    }

    public void getBackUserSayingList(Object request, BaseVapCallback<?> callback) {
        com.fenvolin.qualator.buyer.vap.VapClient.getInstance().getBackUserSayingList(request, callback);
    }

    public void getBuyerTips(Object request, BaseVapCallback<?> callback) {
        com.fenvolin.qualator.buyer.vap.VapClient.getInstance().getBuyerTips(request, callback);
    }

    public void getListBuyItems(Object request, BaseVapCallback<?> callback) {
        com.fenvolin.qualator.buyer.vap.VapClient.getInstance().getListBuyItems(request, callback);
    }

    public void getListPopularItems(Object request, BaseVapCallback<?> callback) {
        com.fenvolin.qualator.buyer.vap.VapClient.getInstance().getListPopularItems(request, callback);
    }

    public void getTipsList(Object request, BaseVapCallback<?> callback) {
        com.fenvolin.qualator.buyer.vap.VapClient.getInstance().getTipsList(request, callback);
    }

    public void setTipsPrivacy(Object request, BaseVapCallback<?> callback) {
        com.fenvolin.qualator.buyer.vap.VapClient.getInstance().setTipsPrivacy(request, callback);
    }

    public void writeBackUserSaying(Object request, BaseVapCallback<?> callback) {
        com.fenvolin.qualator.buyer.vap.VapClient.getInstance().writeBackUserSaying(request, callback);
    }
}
